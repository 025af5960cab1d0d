/*
 * Turns the configured attachment URI strings into Uri objects for a report, logging and skipping
 * any string whose parse throws.
 */
package app.report;

import org.acra.config.CoreConfiguration;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.acra.ACRA;

public final class ReportUris {
    public static ArrayList parseReportUris(Context context, CoreConfiguration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        ArrayList arrayList = new ArrayList();
        for (String str : (List<String>) configuration.getAttachmentUris()) {
            Object parsed = str;
            try {
                parsed = Uri.parse(str);
            } catch (Exception e) {
                ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + str, e);
                parsed = null;
            }
            // The configured order is kept. A failed entry becomes null and is dropped, so the
            // list can be shorter than the input.
            if (parsed != null) {
                arrayList.add(parsed);
            }
        }
        return arrayList;
    }
}
