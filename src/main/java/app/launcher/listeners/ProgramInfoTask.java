package app.launcher.listeners;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.list.ChannelViewHolder;
import app.tvchannels.PreviewProgram;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;

/**
 * Runnable whose mode 0 fills a channel row's current-program views.
 */
public final class ProgramInfoTask implements Runnable {
    public int mode;
    public final Object target;
    public final boolean expanded;

    public Object payload;
    public Object data;

    public ProgramInfoTask(LauncherActivity target, ChannelViewHolder holder, PreviewProgram data, boolean expanded) {
        mode = 0;
        this.target = target;
        payload = holder;
        this.data = data;
        this.expanded = expanded;
    }

    /**
     * The mode argument does not change the mode; this constructor always builds a mode 0 task.
     */
    public ProgramInfoTask(LauncherActivity target, ChannelViewHolder holder, PreviewProgram data, boolean expanded, int mode){
        this(target, holder,data,expanded);
        this.mode = 0;
    }


    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ((ChannelViewHolder)this.payload).programLayout.clearAnimation();
                ChannelViewHolder holder = (ChannelViewHolder) payload;
                PreviewProgram program = (PreviewProgram) data;
                holder.programTitle.setText(program.title);
                // The description text is only set when expanded; a collapsed row keeps its old
                // text and hides the view further down.
                if (expanded) {
                    holder.programDescription.setText(program.shortDescription);
                }

                StringBuilder displayInfo = new StringBuilder();
                // New formatter instances on each run, since SimpleDateFormat keeps internal
                // state. Example: "2019-04-03" is shown as "03 Apr 2019 · ", with the month name
                // from the default locale.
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
                        // A bare year such as "1999" fails the full-date parse and is appended as
                        // "1999 · "; any other text adds nothing.
                        try {
                            displayInfo.append(Integer.parseInt(datePublished)).append(" · ");
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
                final Integer duration = program.durationMillis;
                if (duration > 0) {
                    Context context = holder.itemView.getContext();
                    long durationMillis = duration;

                    // The leading space lets the " 0 days" style strings match at the very start;
                    // it is cut off again below.
                    String durationString = " " + DurationFormatUtils.formatDuration(durationMillis,
                            "d' days 'H' hours 'm' minutes 's' seconds'");

                    // Each further string is tried only when the call before it changed the
                    // length, so the larger units are handled before the smaller ones.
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
                    // Guards the substring against an empty result.
                    if (durationString.length() != 0) {
                        durationString = durationString.substring(1);
                    }
                    // The same chain runs from the small end, starting with seconds.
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
                    // The space prefix lets a count of 1 at the very start match like one in the
                    // middle; trim removes it again.
                    durationString = StringUtils.replaceOnce(" " + durationString, " 1 seconds", " 1 second");
                    durationString = StringUtils.replaceOnce(durationString, " 1 minutes", " 1 minute");
                    durationString = StringUtils.replaceOnce(durationString, " 1 hours", " 1 hour");
                    durationString = StringUtils.replaceOnce(durationString, " 1 days", " 1 day");
                    durationString = durationString.trim();

                    // The optional s in each pattern matches both the singular and plural forms
                    // left by the step above, and the leading space goes with the unit word.
                    displayInfo.append(
                            durationString
                                    .replaceAll(" hours?", context.getString(R.string.hour_short))
                                    .replaceAll(" minutes?", context.getString(R.string.minute_short))
                                    .replaceAll(" seconds?", context.getString(R.string.second_short))
                    ).append(" ");
                }
                program.toString();
                final View programLayout = holder.programLayout;
                RatingBar ratingBar = (RatingBar) programLayout.findViewById(R.id.star_view);
                final String rating = program.rating;
                // A missing or non-numeric rating hides the bar but keeps its space, since an
                // INVISIBLE view still takes part in layout.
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

                if (expanded) {
                    if (holder.programDescription.getVisibility() != View.VISIBLE) {
                        holder.programDescription.setVisibility(View.VISIBLE);
                    }
                    // After keys 21 and 22 (DPAD_LEFT/RIGHT) the description's parent animates to
                    // its new height
                    switch (((LauncherActivity)target).lastKeyCode) {
                        case 21:
                        case 22:
                            final View hostView = (View) holder.programDescription.getParent();
                            // Read before measuring, so the animation starts from the height
                            // currently on screen.
                            final int oldHeight = hostView.getMeasuredHeight();
                            final Context context = holder.itemView.getContext();
                            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                            // Measures the description at a fixed 550 dp width (1100 px at density
                            // 2) with no height limit, which gives the height it needs once laid
                            // out.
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
                // Fades the row to full alpha over 100 ms, matching the clearAnimation call at the
                // start.
                holder.programLayout.animate()
                        .setDuration(100)
                        .alpha(1.0f)
                        .start();
                // Dropping the references lets the holder and program be collected. A second run
                // of this task would then fail on the null payload.
                data = null;
                payload = null;
                break;

        }
    }
}
