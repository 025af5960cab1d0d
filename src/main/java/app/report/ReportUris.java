package app.report;

import a7.c_2;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import k5.t_2;

import l2.b_2;

import org.acra.ErrorReporter;

public final class ReportUris {
    public static ArrayList parseReportUris(Context context, c_2 configuration) {
        t_2.p(configuration, "configuration");
        ArrayList arrayList = new ArrayList();
        for (String str : (List<String>) configuration.t) {
            Object parsed = str;
            try {
                parsed = Uri.parse(str);
            } catch (Exception e) {
                ErrorReporter reporter = x6.a_2.a;
                ErrorReporter reporterAgain = x6.a_2.a;
                b_2.b("Failed to parse Uri " + str, e);
                parsed = null;
            }
            if (parsed != null) {
                arrayList.add(parsed);
            }
        }
        return arrayList;
    }
}
