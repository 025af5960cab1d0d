/*
 * Runs one of two jobs, chosen by `mode`, and the shared fields are cast according to that mode.
 * Mode 0 binds a `PreviewProgram` into a channel row's program panel. It sets the title and the
 * optional description, then builds an info line from the release date and a readable duration. It
 * also sets the rating bar, animates the description's height after a left or right key, and fades
 * the panel in. Mode 1 runs OkHttp's HTTP/2 settings acknowledgement with the current thread
 * temporarily renamed.
 */
package app.launcher.listeners;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.list.ChannelViewHolder;
import app.tvchannels.PreviewProgram;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Settings;

import org.apache.commons.lang3.StringUtils;

public final class ProgramInfoTask implements Runnable {
    /**
     * 0 means binding a program; any other value means the HTTP/2 settings job. The two UI
     * constructors set 0 and the HTTP/2 constructor sets 1.
     */
    public int mode;
    /**
     * Holds a `LauncherActivity` in mode 0 and the HTTP/2 `Settings` in mode 1.
     */
    public final Object target;
    /**
     * In mode 0 this says whether the description is filled in, shown and animated. In mode 1 it
     * is passed as the first argument of `applyAndAckSettings` and is always false.
     */
    public final boolean expanded;

    /**
     * Holds the `ChannelViewHolder` in mode 0 and the thread name in mode 1; mode 0 clears it
     * after binding.
     */
    public Object payload;
    public Object data;

    public ProgramInfoTask(LauncherActivity target, ChannelViewHolder holder, PreviewProgram data, boolean expanded) {
        mode = 0;
        this.target = target;
        payload = holder;
        this.data = data;
        this.expanded = expanded;
    }

    public ProgramInfoTask(LauncherActivity target, ChannelViewHolder holder, PreviewProgram data, boolean expanded, int mode){
        this(target, holder,data,expanded);
        this.mode = 0;
    }

    /**
     * HTTP/2 form: `payload` is the thread name used while settings are applied, and `data` is the
     * reader that applies them.
     */
    public ProgramInfoTask(String payload, Http2Connection.ReaderRunnable data, Settings target){
        mode = 1;
        this.payload=payload;
        this.data=data;
        expanded=false;
        this.target=target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((ChannelViewHolder)this.payload).programLayout.clearAnimation();
                ChannelViewHolder holder = (ChannelViewHolder) payload;
                PreviewProgram program = (PreviewProgram) data;
                holder.programTitle.setText(program.title);
                if (expanded) {
                    holder.programDescription.setText(program.shortDescription);
                }

                StringBuilder displayInfo = new StringBuilder();
                // A full "yyyy-MM-dd" date is reformatted as day, short month and year, followed
                // by " · ". A bare year does not match this pattern, so parsing throws,
                // `publishedDate` stays null, and the year is tried as an integer below.
                SimpleDateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat outputFmt = new SimpleDateFormat("dd MMM yyyy");
                final String datePublished = program.releaseDate;
                if (datePublished != null) {
                    Date publishedDate = null;
                    try {
                        publishedDate = inputFmt.parse(datePublished);
                        if (publishedDate != null) {
                            displayInfo.append(outputFmt.format(publishedDate)).append(" · ");
                        }
                    } catch (ParseException ignore) {
                    }
                    // only the year is available
                    if (publishedDate == null) {
                        try {
                            // A value that is neither a date nor an integer adds nothing to the
                            // info line.
                            displayInfo.append(Integer.parseInt(datePublished)).append(" · ");
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
                final Integer duration = program.durationMillis;
                // Only a positive duration adds text. The unit breakdown below uses only days,
                // hours, minutes and seconds.
                if (duration > 0) {
                    Context context = holder.itemView.getContext();
                    long durationMillis = duration;

                    // split the pattern into tokens; quoted text becomes a literal token
                    char[] patternChars = "d' days 'H' hours 'm' minutes 's' seconds'".toCharArray();
                    // Tokenising the pattern gives: field d, literal " days ", field H, literal "
                    // hours ", field m, literal " minutes ", field s, literal " seconds".
                    List<DurationToken> tokenList = new ArrayList<>(patternChars.length);
                    DurationToken previous = null;
                    StringBuffer literal = null;
                    boolean inLiteral = false;
                    for (char ch : patternChars) {
                        // Inside quotes, every character except a quote goes into the current
                        // literal.
                        if (inLiteral && ch != '\'') {
                            literal.append(ch);
                            continue;
                        }
                        String value = null;
                        switch (ch) {
                            case '\'':
                                // A closing quote ends the literal. An opening quote adds a new
                                // literal token to the list right away, so later appends change
                                // that token in place.
                                if (inLiteral) {
                                    literal = null;
                                    inLiteral = false;
                                } else {
                                    literal = new StringBuffer();
                                    tokenList.add(new DurationToken(literal));
                                    inLiteral = true;
                                }
                                break;
                            case 'y':
                                value = "y";
                                break;
                            case 'M':
                                value = "M";
                                break;
                            case 'd':
                                value = "d";
                                break;
                            case 'H':
                                value = "H";
                                break;
                            case 'm':
                                value = "m";
                                break;
                            case 's':
                                value = "s";
                                break;
                            case 'S':
                                value = "S";
                                break;
                            default:
                                // Unquoted characters that are not field letters join the current
                                // literal, or start a new literal token when none is open.
                                if (literal == null) {
                                    literal = new StringBuffer();
                                    tokenList.add(new DurationToken(literal));
                                }
                                literal.append(ch);
                                break;
                        }
                        if (value != null) {
                            // A repeated field letter, such as "HH", adds to the previous token's
                            // count instead of making a new token, and the count later sets the
                            // zero-pad width. Comparing with == works because `value` is always
                            // one of the string literals assigned above.
                            if (previous != null && previous.value == value) {
                                previous.count++;
                            } else {
                                previous = new DurationToken(value);
                                tokenList.add(previous);
                            }
                            // Ending the literal after a field makes the next unquoted character
                            // start a fresh literal token.
                            literal = null;
                        }
                    }
                    DurationToken[] tokens = tokenList.toArray(new DurationToken[tokenList.size()]);

                    int days = 0;
                    int hours = 0;
                    int minutes = 0;
                    int seconds = 0;
                    int milllis = 0;
                    // Each unit is computed only if the pattern contains it, and it is subtracted
                    // before the next unit. For example, 5,430,000 ms gives 0 days, 1 hour
                    // (leaving 1,830,000), 30 minutes (leaving 30,000) and 30 seconds.
                    if (DurationToken.containsTokenWithValue(tokens, "d")) {
                        days = (int)(durationMillis / (24L * 60 * 60 * 1000));
                        durationMillis -= days * (24L * 60 * 60 * 1000);
                    }
                    if (DurationToken.containsTokenWithValue(tokens, "H")) {
                        hours = (int)(durationMillis / (60L * 60 * 1000));
                        durationMillis -= hours * (60L * 60 * 1000);
                    }
                    if (DurationToken.containsTokenWithValue(tokens, "m")) {
                        minutes = (int)(durationMillis / (60L * 1000));
                        durationMillis -= minutes * (60L * 1000);
                    }
                    if (DurationToken.containsTokenWithValue(tokens, "s")) {
                        seconds = (int)(durationMillis / (1000L));
                        durationMillis -= seconds * (1000L);
                    }
                    if (DurationToken.containsTokenWithValue(tokens, "S")) {
                        milllis = (int)(durationMillis);
                    }

                    // With every count at 1, leftPad adds no zeros. The example above therefore
                    // renders as "0 days 1 hours 30 minutes 30 seconds".
                    StringBuffer sb = new StringBuffer();
                    boolean inSecond = false;
                    for (DurationToken optItem : tokens) {
                        Object field = optItem.value;
                        int optLength = optItem.count;
                        if (field instanceof StringBuffer) {
                            sb.append(field.toString());
                        } else {
                            if (field == "y") {
                                sb.append(StringUtils.leftPad(Integer.toString(0), optLength, '0'));
                                inSecond = false;
                            } else if (field == "M") {
                                sb.append(StringUtils.leftPad(Integer.toString(0), optLength, '0'));
                                inSecond = false;
                            } else if (field == "d") {
                                sb.append(StringUtils.leftPad(Integer.toString(days), optLength, '0'));
                                inSecond = false;
                            } else if (field == "H") {
                                sb.append(StringUtils.leftPad(Integer.toString(hours), optLength, '0'));
                                inSecond = false;
                            } else if (field == "m") {
                                sb.append(StringUtils.leftPad(Integer.toString(minutes), optLength, '0'));
                                inSecond = false;
                            } else if (field == "s") {
                                sb.append(StringUtils.leftPad(Integer.toString(seconds), optLength, '0'));
                                inSecond = true;
                            } else if (field == "S") {
                                // When milliseconds directly follow seconds, 1000 is added and the
                                // first digit dropped. For example, 5 ms at width 3 becomes "1005"
                                // and then "005".
                                if (inSecond) {
                                    milllis += 1000;
                                    final String msStr = StringUtils.leftPad(Integer.toString(milllis), optLength, '0');
                                    sb.append(msStr.substring(1));
                                } else {
                                    sb.append(StringUtils.leftPad(Integer.toString(milllis), optLength, '0'));
                                }
                                inSecond = false;
                            }
                        }
                    }
                    // The leading space lets " 0 days" match at the very start of the string.
                    String durationString = " " + sb.toString();

                    // Strips leading zero units: " 0 days" first, and " 0 hours" only if days was
                    // removed. When hours was also removed, " 0 minutes" is removed as well. The
                    // example becomes " 1 hours 30 minutes 30 seconds".
                    String tmpDurationString = StringUtils.replaceOnce(durationString, " 0 days", "");
                    if (tmpDurationString.length() != durationString.length()) {
                        durationString = tmpDurationString;
                        tmpDurationString = StringUtils.replaceOnce(durationString, " 0 hours", "");
                        if (tmpDurationString.length() != durationString.length()) {
                            durationString = tmpDurationString;
                            tmpDurationString = StringUtils.replaceOnce(durationString, " 0 minutes", "");
                            durationString = tmpDurationString;
                            if (tmpDurationString.length() != durationString.length()) {
                                durationString = StringUtils.replaceOnce(tmpDurationString, " 0 seconds", "");
                            }
                        }
                    }
                    if (durationString.length() != 0) {
                        // Drops the padding space that was added for the leading-unit match.
                        durationString = durationString.substring(1);
                    }
                    // Strips trailing zero units: " 0 seconds" first, and each larger unit only if
                    // the smaller one was removed. For example, 5,400,000 ms goes from "1 hours 30
                    // minutes 0 seconds" to "1 hours 30 minutes".
                    tmpDurationString = StringUtils.replaceOnce(durationString, " 0 seconds", "");
                    if (tmpDurationString.length() != durationString.length()) {
                        durationString = tmpDurationString;
                        tmpDurationString = StringUtils.replaceOnce(durationString, " 0 minutes", "");
                        if (tmpDurationString.length() != durationString.length()) {
                            durationString = tmpDurationString;
                            tmpDurationString = StringUtils.replaceOnce(durationString, " 0 hours", "");
                            if (tmpDurationString.length() != durationString.length()) {
                                durationString = StringUtils.replaceOnce(tmpDurationString, " 0 days", "");
                            }
                        }
                    }
                    // A space is put back in front so that a single leading "1 hours" still
                    // matches " 1 hours". The space also stops values such as "11 hours" from
                    // being made singular.
                    durationString = StringUtils.replaceOnce(" " + durationString, " 1 seconds", " 1 second");
                    durationString = StringUtils.replaceOnce(durationString, " 1 minutes", " 1 minute");
                    durationString = StringUtils.replaceOnce(durationString, " 1 hours", " 1 hour");
                    durationString = StringUtils.replaceOnce(durationString, " 1 days", " 1 day");
                    durationString = durationString.trim();

                    // Each unit word, with its space and optional plural "s", is replaced by the
                    // short unit text from resources. A trailing space separates the duration from
                    // the rating area.
                    displayInfo.append(
                            durationString
                                    .replaceAll(" hours?", context.getString(R.string.hour_short))
                                    .replaceAll(" minutes?", context.getString(R.string.minute_short))
                                    .replaceAll(" seconds?", context.getString(R.string.second_short))
                    ).append(" ");
                }
                final View programLayout = holder.programLayout;
                // A missing or unparseable rating hides the bar with INVISIBLE, so it keeps its
                // layout space.
                RatingBar ratingBar = (RatingBar) programLayout.findViewById(R.id.star_view);
                final String rating = program.rating;
                if (rating != null) {
                    try {
                        ratingBar.setRating(Float.parseFloat(rating));
                        ratingBar.setVisibility(View.VISIBLE);
                    } catch (NumberFormatException ex) {
                        ratingBar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ratingBar.setVisibility(View.INVISIBLE);
                }
                ((TextView) programLayout.findViewById(R.id.cur_program_info))
                        .setText(displayInfo.toString());

                // The description is shown only in expanded mode and set to GONE otherwise.
                // Visibility is changed only when it differs from the current state.
                if (expanded) {
                    if (holder.programDescription.getVisibility() != View.VISIBLE) {
                        holder.programDescription.setVisibility(View.VISIBLE);
                    }
                    // After DPAD_LEFT/RIGHT the description's parent animates to its new height
                    switch (((LauncherActivity)target).lastKeyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            final View hostView = (View) holder.programDescription.getParent();
                            // The parent's current height is read before the description is
                            // measured, and it becomes the animation's start value.
                            final int oldHeight = hostView.getMeasuredHeight();
                            final Context context = holder.itemView.getContext();
                            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            // Measures the description at exactly 550 dp, converted to pixels by
                            // density (density 2.0 gives 1100 px), with unbounded height. This
                            // gives its natural height as the animation's end value over 300 ms.
                            final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                                    (int) (metrics.density * 550),
                                    View.MeasureSpec.EXACTLY);
                            final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                                    0, View.MeasureSpec.UNSPECIFIED);
                            holder.programDescription.measure(
                                    widthMeasureSpec, heightMeasureSpec);
                            ValueAnimator valueAnimator = ValueAnimator
                                    .ofInt(oldHeight, holder.programDescription.getMeasuredHeight());
                            valueAnimator.addUpdateListener(new HeightUpdateListener(6, hostView));
                            valueAnimator.setDuration(300);
                            valueAnimator.start();
                            break;
                        default:
                            break;
                    }
                } else {
                    if (holder.programDescription.getVisibility() != View.GONE) {
                        holder.programDescription.setVisibility(View.GONE);
                    }
                }
                // Fades the panel to full opacity over 100 ms.
                holder.programLayout.animate()
                        .setDuration(100)
                        .alpha(1.0f)
                        .start();
                // Drops the holder and program references once binding is done. A second mode-0
                // run would then hit a null holder.
                data = null;
                payload = null;
                break;
            default:
                // While the settings are applied, the thread carries the given name. The finally
                // block restores the old name even when `applyAndAckSettings` throws.
                String name = (String)this.payload;
                Thread currentThread = Thread.currentThread();
                // Throws if the current thread is null.
                Intrinsics.checkNotNullExpressionValue(currentThread, "currentThread");
                String oldName = currentThread.getName();
                currentThread.setName(name);
                try {
                    ((Http2Connection.ReaderRunnable) this.data).applyAndAckSettings(this.expanded, (Settings) this.target);
                } finally {
                    currentThread.setName(oldName);
                }
                break;


        }
    }
}
