/*
 * Runs a TV home screen with a row of home apps, rows of preview-program channels, a weather
 * panel, a status bar and a slide-out button panel. onCreate sets the screen density from the
 * display width before any layout is inflated, then wires listeners, timers, the weather service
 * and the hourly update check. dispatchKeyEvent drives three exclusive move modes (home-app
 * reorder, favorites reorder, channel reorder) through shared flags and the view being moved, and
 * routes BACK through a focus-dependent chain. reloadChannels merges the repository's channels
 * into the channel adapter position by position, and onResume applies queued preference events.
 * Results of the apps picker and the parental check return through onActivityResult by request
 * code, and configuration changes restart the process through ProcessPhoenix.
 */
package com.torrilio.launcher;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.tv.TvContract;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import app.apps.AppsManager;
import app.apps.AppsListener;
import app.launcher.HomeScreenReceiver;
import app.launcher.LauncherBridge;
import app.launcher.ProgramPanelHideTask;
import app.launcher.UpdateStatusTask;
import app.launcher.listeners.AppsArrowFocusListener;
import app.launcher.listeners.ChannelPriorityFunction;
import app.launcher.listeners.DialogCancelListener;
import app.launcher.listeners.FirstItemFocusObserver;
import app.launcher.listeners.FocusAnimationListener;
import app.launcher.listeners.ForegroundAppTask;
import app.launcher.listeners.HoverExitListener;
import app.launcher.listeners.KeyEventListener;
import app.launcher.listeners.LauncherClickListener;
import app.launcher.listeners.LauncherFocusListener;
import app.launcher.listeners.LauncherTaskRunnable;
import app.launcher.listeners.ProgramInfoTask;
import app.list.AppsRowAdapter;
import app.list.ChannelItemController;
import app.list.ChannelViewHolder;
import app.list.ChannelsAdapter;
import app.list.ProgramViewHolder;
import app.statuspanel.StatusPanel;
import app.tvchannels.ChannelRepository;
import app.tvchannels.PreviewChannel;
import app.tvchannels.PreviewProgram;
import app.tvchannels.ChannelListener;
import app.update.AppVersion;
import app.update.UpdateCheckTask;
import app.update.UpdateListener;
import app.update.UpdateManager;
import app.update.UpdateStatus;
import app.weather.WeatherData;
import app.weather.WeatherManager;

import app.prefs.AppEntry;
import app.prefs.PreferenceKeys;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.torrilio.launcher.view.AnyPositionLayoutManager;

import layout.LayoutListener;
import dialogs.MessageDialog;
import app.util.PrefsHelper;
import logging.IntentLogger;
import monitor.ForegroundAppMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Besides being the activity, it acts as the view factory for the two weather TextSwitchers
 * (makeView), as the update listener (notifyUpdateState) and as the listener AppsManager calls
 * back, once onCreate assigns it.
 */
public class LauncherActivity extends MouseEventsActivity
        implements ChannelListener, ViewSwitcher.ViewFactory, UpdateListener, AppsListener
{
    /**
     * Used as the scroll target when focus returns to the start of a row, as a tag value on a
     * programs list and as the last argument to ProgramInfoTask.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * Null until onCreate finds the channels RecyclerView, so no method that touches channels may
     * run before onCreate.
     */
    public RecyclerView channelsList = null;

    public Dialog dialog = null;
    /**
     * Replaced on each showMessageDialog call; only the most recent dialog stays referenced here.
     */
    public MessageDialog messageDialog = null;
    public RecyclerView appsList = null;
    /**
     * Set by startHomeAppsItemMoving and cleared by dispatchKeyEvent on the first key other than
     * DPAD_LEFT or DPAD_RIGHT. While true, movingHomeAppView must be non-null because the key
     * handler dereferences it.
     */
    public boolean homeAppsMoving = false;
    /**
     * Same life cycle as homeAppsMoving, but for a favorites row, paired with movingFavoriteView.
     */
    public boolean favoritesMoving = false;

    /**
     * Cleared by resetTranslation. While true, UP, DOWN and BACK send focus back to
     * focusedChannelView's channel image instead of moving normally.
     */
    public boolean channelFocused = false;
    /**
     * Volatile so a read from a non-UI thread sees the latest value. Cleared by clearChannelFocus;
     * while true every key is consumed by the channel-reorder branch of dispatchKeyEvent.
     */
    public volatile boolean channelMoving = false;
    /**
     * Must be non-null while channelMoving or channelFocused is true: both key branches and
     * clearChannelFocus dereference it without a check.
     */
    public View focusedChannelView = null;

    /**
     * Compared with the current time in dispatchKeyEvent to drop arrow keys that arrive within 120
     * ms (up/down) or 70 ms (left/right) of it.
     */
    public long lastKeyTime = 0L;
    /**
     * Mirrors the show_wallpaper preference as last read by updateBackground. When true, the black
     * programs-list edge stays transparent and the launcher background is transparent.
     */
    public boolean wallpaperEnabled = false;
    /**
     * Read from the hide_programs_descriptions preference in onCreate and again on event 2 in
     * onResume; its negation is passed to ProgramInfoTask.
     */
    public boolean descriptionsHidden = false;
    /**
     * Created in onCreate; onResume calls applyVisibility on it for event 0 and onDestroy cancels
     * its timers.
     */
    public StatusPanel weatherFetcher;

    /**
     * Records the code of every key-down event, including those consumed by the move modes.
     */
    public int lastKeyCode = -1;
    /**
     * Set by event 3 in onResume. The next reloadChannels swaps in a fresh empty adapter, which
     * forces the full-fill path, and then clears the flag so this happens once per request.
     */
    public boolean channelsReloadNeeded = false;
    /**
     * Reset to false at the start of every key event dispatched to the activity.
     */
    public boolean keyHandled = false;

    /**
     * Set by any generic motion event and cleared by any key event, so it tells whether the latest
     * input came from a pointer rather than a key.
     */
    public boolean motionEventSeen = false;

    public int hoverIndex = -1;

    public View pendingView = null;

    /**
     * Set when the configuration changes while the activity is not resumed; the next onResume then
     * restarts the app instead of applying queued events.
     */
    public boolean configChangePending = false;
    /**
     * Stays at the configuration captured in onCreate; onConfigurationChanged compares every
     * incoming configuration against it.
     */
    public Configuration appliedConfiguration = null;
    /**
     * Three shared click listeners that differ only in the mode number passed to
     * LauncherClickListener.
     */
    public final LauncherClickListener primaryClickListener = new LauncherClickListener(this, 10);
    public final LauncherClickListener secondaryClickListener = new LauncherClickListener(this, 11);
    public final LauncherClickListener tertiaryClickListener = new LauncherClickListener(this, 12);

    /**
     * Created in onCreate; onResume reschedules its updates on event 1.
     */
    public WeatherManager weatherService;
    /**
     * Built on the looper of the thread running onCreate, which is the main thread, so every task
     * posted through it runs on the UI thread.
     */
    public Handler uiHandler;
    /**
     * Volatile because its channel list is also used by a refresh thread. Its tvChannels list
     * doubles as the lock object, and reloadChannels and focusChannelByName iterate it only while
     * holding that lock.
     */
    public volatile ChannelRepository channelRepository;

    public final AtomicReference pendingRequest = new AtomicReference<>();

    /**
     * Maps a focused view to the row that holds it. A channel image's row is its direct parent. A
     * program root, identified either by the passed id or by isProgramRoot, sits in a programs
     * RecyclerView inside the row, so the row is two levels up. Any other id gives null.
     */
    public static View findRowContainer(View view, int id)
    {
        if (view == null) {
            return null;
        }
        if (id == R.id.channel_image_layout)
        {
            return (View) view.getParent();
        } else if (!(id != R.id.program_root_layout && !isProgramRoot(view))) {

            // A view without two levels of parents makes the chained getParent throw; the catch
            // turns that into null instead of crashing focus handling.
            try {
                return (View) view.getParent().getParent();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Either marker qualifies a program root: its own id, or a tag stored under the
     * program_root_layout key for views that carry a different id.
     */
    public static boolean isProgramRoot(View view)
    {
        if (view == null) {
            return false;
        }
        if (view.getId() != R.id.program_root_layout
                && view.getTag(R.id.program_root_layout) == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Two instances that differ only in their mode number; onCreate attaches the home-apps one to
     * the all_apps button.
     */
    public final AppsArrowFocusListener homeAppsFocusListener = new AppsArrowFocusListener(this, 0);
    public final AppsArrowFocusListener favoritesFocusListener = new AppsArrowFocusListener(this, 1);


    /**
     * GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
     */
    public static void setViewVisible(View v, boolean visible)
    {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the weather panel from one WeatherData result. Each part (temperature, description,
     * humidity, wind, icon) shows only when the data is valid and its native "is_…" flag is not
     * off. A missing or empty flag array counts as on. Boolean.parseBoolean yields true only for
     * "true" in any letter case, so any other stored text hides that part.
     */
    public static void updateWeather(LauncherActivity launcherActivity, String str, WeatherData weatherData)
    {
        int iconRes;
        String cityText;
        boolean dataValid;
        boolean noData;
        boolean showTemp;
        boolean showDescription;
        boolean showLabels;
        boolean showHumidity;
        boolean showWind;
        boolean showIcon;
        // Null weather data means nothing was fetched yet; it takes its own branch near the end
        // that shows a waiting icon.
        if (weatherData == null) {
            noData = true;
        } else {
            noData = false;
        }
        // Valid data needs both response code 200 and a temperature other than 999.0; a 200
        // response carrying 999.0 is still treated as no reading.
        if (!noData && weatherData.responseCode == 200 && weatherData.temperature != 999.0d) {
            dataValid = true;
        } else {
            dataValid = false;
        }
        boolean isMetric = WeatherManager.isMetric();
        if (dataValid) {
            String[] data = NativeMethods.getData("is_temp");
            if (data != null && data.length > 0) {
                showTemp = Boolean.parseBoolean(data[0]);
            } else {
                showTemp = true;
            }
        } else {
            showTemp = false;
        }
        launcherActivity.setVisibilityById(R.id.temp_text_view, showTemp);
        if (showTemp) {
            TextView textView = (TextView) launcherActivity.findViewById(R.id.temp_text_view);
            // The temperature is rounded to whole degrees in the default locale, e.g. 21.6 becomes
            // "22°"; non-metric units add an F suffix, giving "22°F".
            textView.setText(String.format(Locale.getDefault(), isMetric ? "%.0f\u00b0" : "%.0f\u00b0F", Double.valueOf(weatherData.temperature)));
        }
        if (dataValid) {
            String[] descData = NativeMethods.getData("is_desc");
            if (descData != null && descData.length > 0) {
                showDescription = Boolean.parseBoolean(descData[0]);
            } else {
                showDescription = true;
            }
        } else {
            showDescription = false;
        }
        launcherActivity.setVisibilityById(R.id.description_text_view, showDescription);
        if (showDescription) {
            ((TextView) launcherActivity.findViewById(R.id.description_text_view)).setText(weatherData.description);
        }
        // Read regardless of validity, because it only decides whether the small unit labels
        // beside humidity and wind are shown, and those are only touched when their values are
        // shown.
        String[] labelsData = NativeMethods.getData("is_labels");
        if (labelsData != null && labelsData.length > 0) {
            showLabels = Boolean.parseBoolean(labelsData[0]);
        } else {
            showLabels = true;
        }
        if (dataValid) {
            String[] humidityData = NativeMethods.getData("is_humidity");
            if (humidityData != null && humidityData.length > 0) {
                showHumidity = Boolean.parseBoolean(humidityData[0]);
            } else {
                showHumidity = true;
            }
        } else {
            showHumidity = false;
        }
        launcherActivity.setVisibilityById(R.id.humidity_wrap, showHumidity);
        if (showHumidity) {
            TextSwitcher textSwitcher = (TextSwitcher) launcherActivity.findViewById(R.id.humidity_text_view);
            // Casting to long drops the fraction rather than rounding, so 64.7 shows as "64%"; the
            // doubled percent sign prints one literal percent.
            String format = String.format(Locale.getDefault(), "%d%%", Long.valueOf((long) weatherData.humidity));
            // Writes into the currently shown TextView without switching views; setText, which
            // switches to the other child, is only used when no current view exists.
            if (textSwitcher.getCurrentView() != null) {
                textSwitcher.setCurrentText(format);
            } else {
                textSwitcher.setText(format);
            }
            launcherActivity.findViewById(R.id.humidity_label_view).setVisibility(showLabels ? 0 : 8);
        }
        if (dataValid) {
            String[] windData = NativeMethods.getData("is_wind");
            if (windData != null && windData.length > 0) {
                showWind = Boolean.parseBoolean(windData[0]);
            } else {
                showWind = true;
            }
        } else {
            showWind = false;
        }
        launcherActivity.setVisibilityById(R.id.wind_wrap, showWind);
        if (showWind) {
            TextSwitcher windSwitcher = (TextSwitcher) launcherActivity.findViewById(R.id.wind_text_view);
            // The format string itself comes from resources, one for metric and one for other
            // units, and receives the wind speed as a double argument.
            String windText = String.format(Locale.getDefault(), isMetric ? launcherActivity.getResources().getString(R.string.wind_unit_label_metric) : launcherActivity.getResources().getString(R.string.wind_unit_label), Double.valueOf(weatherData.windSpeed));
            if (windSwitcher.getCurrentView() != null) {
                windSwitcher.setCurrentText(windText);
            } else {
                windSwitcher.setText(windText);
            }
            launcherActivity.findViewById(R.id.wind_label_view).setVisibility(showLabels ? 0 : 8);
        }
        ImageView imageView = (ImageView) launcherActivity.findViewById(R.id.weather_icon);
        if (dataValid) {
            String[] iconData = NativeMethods.getData("is_icon");
            if (iconData != null && iconData.length > 0) {
                showIcon = Boolean.parseBoolean(iconData[0]);
            } else {
                showIcon = true;
            }
        } else {
            showIcon = false;
        }
        launcherActivity.setVisibilityById(R.id.weather_icon, showIcon);
        if (showIcon) {
            // The id is truncated to int before the range checks below.
            int weatherId = (int) weatherData.weatherId;
            // Ranges of weatherId select a drawable; for example 803 and 804 both select
            // weather_04d. An id outside every listed range, such as 900, leaves iconRes at 0.
            if (weatherId >= 200 && weatherId <= 232) {
                iconRes = R.drawable.weather_11d;
            } else if (weatherId >= 300 && weatherId <= 321) {
                iconRes = R.drawable.weather_09d;
            } else if (weatherId >= 500 && weatherId <= 504) {
                iconRes = R.drawable.weather_10d;
            } else if (weatherId == 511) {
                iconRes = R.drawable.weather_13d;
            } else if (weatherId >= 520 && weatherId <= 531) {
                iconRes = R.drawable.weather_09d;
            } else if (weatherId >= 600 && weatherId <= 622) {
                iconRes = R.drawable.weather_13d;
            } else if (weatherId >= 701 && weatherId <= 781) {
                iconRes = R.drawable.weather_50d;
            } else if (weatherId == 800) {
                iconRes = R.drawable.weather_01d;
            } else if (weatherId == 801) {
                iconRes = R.drawable.weather_02d;
            } else if (weatherId == 802) {
                iconRes = R.drawable.weather_03d;
            } else if (weatherId == 803 || weatherId == 804) {
                iconRes = R.drawable.weather_04d;
            } else {
                iconRes = 0;
            }
            imageView.setImageResource(iconRes);
        }
        // With no data at all, the icon is replaced by a clock-style placeholder and forced
        // visible, although showIcon was false above.
        if (noData) {
            cityText = str;
            ImageView statusIcon = (ImageView) launcherActivity.findViewById(R.id.weather_icon);
            statusIcon.setImageResource(R.drawable.baseline_more_time_24);
            statusIcon.setVisibility(0);
        } else {
            // The city line carries the error state: a 401 response replaces the city with the
            // invalid-key text, and any other failure appends " : N\A", so "london" becomes
            // "London : N\A".
            int responseCode = weatherData.responseCode;
            if (responseCode == 401) {
                cityText = launcherActivity.getString(R.string.invalid_api_key);
            } else if (responseCode == 200 && weatherData.temperature != 999.0d) {
                cityText = str;
            } else {
                cityText = str.concat(" : N\\A");
            }
        }
        TextView cityView = (TextView) launcherActivity.findViewById(R.id.weather_city);
        StringBuilder sb = new StringBuilder();
        // Upper-cases only the first character; cityText must therefore be non-empty, since
        // substring(0, 1) on an empty string throws.
        sb.append(cityText.substring(0, 1).toUpperCase());
        sb.append(cityText.substring(1));
        cityView.setText(sb.toString());
        // The panel is made visible on every path, including the no-data one.
        launcherActivity.findViewById(R.id.weather_layout).setVisibility(0);
    }

    /**
     * The animator is cached in the view's plain tag and reused on later calls, so that tag must
     * be null or an ObjectAnimator. Each start animates from the current values to an x shift of
     * -20 and half opacity over 300 ms.
     */
    public static void playSlideInAnimation(View view)
    {
        ObjectAnimator objectAnimator = (ObjectAnimator) view.getTag();
        if (objectAnimator == null) {
            objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -20.0f), PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f));
            view.setTag(objectAnimator);
        }
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }


    /**
     * Passes required as false, so animateProgramFocus also scrolls the programs list to the
     * focused item.
     */
    public void onProgramItemFocused(View v)
    {
        animateProgramFocus(v, false);
    }


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // In the process ProcessPhoenix uses to perform a restart, none of the setup below runs,
        // so every field keeps its default value.
        if (ProcessPhoenix.isPhoenixProcess(this)) {
            return;
        }
        Intent intent = getIntent();
        IntentLogger.logIntent(intent);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(ConnectivityManager.class);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (networkCapabilities != null) {
            networkCapabilities.hasTransport(4);
        }
        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        // The target density is the screen width divided by 8, scaled against a 1920-pixel
        // reference of 240 dpi. A 1280-pixel width gives 160, and 1366 gives 170.75, truncated to
        // 170.
        int targetDpi = (int) (240.0f / (1920.0f / point.x));
        Configuration configuration = getResources().getConfiguration();
        int currentDpi = configuration.densityDpi;
        // The configuration is changed only when the density differs; it is applied through
        // updateConfiguration below.
        if (currentDpi != targetDpi) {
            configuration.densityDpi = targetDpi;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics.scaledDensity = configuration.densityDpi * displayMetrics.density;
        displayMetrics.densityDpi = targetDpi;
        displayMetrics.density = (float) displayMetrics.widthPixels / targetDpi;
        Resources resources = getResources();
        // This must come before setContentView, so the layout is inflated with the forced density
        // and metrics.
        resources.updateConfiguration(configuration, displayMetrics);
        // The framework updates the resources before onConfigurationChanged, so the configuration
        // applied here is kept to compare a change against.
        appliedConfiguration = new Configuration(resources.getConfiguration());
        super.onCreate(savedInstanceState);
        ULauncherApplication app = (ULauncherApplication) getApplicationContext();
        Timer timer = new Timer();
        // A one-shot task on its own Timer thread, run 15 s after creation with the application as
        // its argument.
        timer.schedule(new ForegroundAppTask(1, app), 15000L);
        // Myself-looper here is the main looper, since onCreate runs on the UI thread.
        uiHandler = new Handler(Looper.myLooper());
        // This activity becomes the AppsManager listener, and a HomeScreenReceiver becomes its
        // delegate for package broadcasts.
        AppsManager appsManager = (AppsManager) AppsManager.currentInstance.get();
        appsManager.listener = this;
        appsManager.delegate = new HomeScreenReceiver(2, appsManager);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        // Package-added and package-removed broadcasts carry a package: data URI, and an
        // IntentFilter with actions but no data scheme does not match intents that carry data, so
        // without this scheme the receiver would get neither action.
        filter.addDataScheme("package");
        appsManager.context.registerReceiver(appsManager.delegate, filter);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        Window window = getWindow();
        // Makes the window fullscreen and full size; the system UI flags below also hide the
        // status and navigation bars.
        window.setFlags(1024, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.getDecorView().setFitsSystemWindows(true);

        setContentView(R.layout.activity_launcher);
        // Publishes this activity in UpdateManager's reference so the update code can reach the
        // current instance.
        UpdateManager.activityRef.set(this);

        // The update timer is created at most once per process: a recreated activity finds it
        // already stored in pendingRef. The first check runs after 10 s, then every 3600000 ms,
        // which is one hour.
        if (UpdateManager.pendingRef.get() == null) {
            Timer updatesTimer = new Timer("updates_check");
            updatesTimer.schedule(new UpdateCheckTask(), 10000, 3600000);
            UpdateManager.pendingRef.set(updatesTimer);
        }

        channelsList = findViewById(R.id.channels_recycler_view);
        // At this point channelsList has no adapter yet, so only the background colour is applied.
        updateBackground();

        appsList = findViewById(R.id.apps_list);

        // A custom layout manager on the home-apps row, also used by the favorites move mode.
        appsList.setLayoutManager(new AnyPositionLayoutManager(this));

        // The home row is built from getUserApps(true); reloadAppsAdapter rebuilds it the same
        // way.
        AppsRowAdapter adapter = new AppsRowAdapter(this, ((AppsManager) AppsManager.currentInstance.get()).getUserApps(true));
        appsList.setAdapter(adapter);

        findViewById(R.id.all_apps).setOnClickListener(new LauncherClickListener(this, 6));

        findViewById(R.id.all_apps).setOnKeyListener(new KeyEventListener(0, this));

        findViewById(R.id.all_apps).setOnFocusChangeListener(homeAppsFocusListener);

        findViewById(R.id.add_app_to_home).setOnClickListener(new LauncherClickListener(this, 7));
        findViewById(R.id.settings).setOnClickListener(new LauncherClickListener(this, 8));
        findViewById(R.id.settings_in_panel).setOnClickListener(new LauncherClickListener(this, 9));

        // A global focus listener belongs to the window's view tree, so it hears focus changes
        // anywhere in the window, not only inside appsList.
        appsList.getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 5));

        appsList.setOnHoverListener(new HoverExitListener(0, this));

        findViewById(R.id.home_buttons_panel).getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 6));

        // Also scrolls the home row to its start and focuses all_apps.
        updateSettingsButtons();

        // A launch that arrives with the all-apps action opens the apps dialog at once;
        // onNewIntent handles the same action for later launches.
        if (Intent.ACTION_ALL_APPS.equals(getIntent().getAction())) {
            openAppsDialog(true);
        }

        // setFactory has each switcher create its two child TextViews through makeView right away,
        // so getCurrentView in updateWeather is non-null from then on.
        for (int textSwitcherId : new int[]{R.id.humidity_text_view, R.id.wind_text_view}) {
            ((TextSwitcher) findViewById(textSwitcherId)).setFactory(this);
        }

        weatherFetcher = new StatusPanel(this);

        weatherService = new WeatherManager(this, new LauncherBridge(22, this));
        // Weather results come back through the LauncherBridge passed to the manager.
        weatherService.scheduleUpdates();

        // Gives all_apps the initial focus; back navigation also returns to it from most places.
        findViewById(R.id.all_apps).requestFocus();

        descriptionsHidden = PrefsHelper.getBoolean("hide_programs_descriptions", false);
        // Removing the item animator stops RecyclerView's own change animations on channel rows;
        // clearChannelFocus sets it to null again.
        channelsList.setItemAnimator(null);

        // Both statics take the density forced above, so row code can convert sizes without a
        // Context.
        ChannelItemController.scale = getResources().getDisplayMetrics().density;
        ChannelsAdapter.scale = getResources().getDisplayMetrics().density;
        channelRepository = ((ULauncherApplication) getApplication()).channelRepository;

        // Reacts to each layout pass of the channels scroll view through LayoutListener mode 6.
        findViewById(R.id.channels_scroll_view).getViewTreeObserver().addOnGlobalLayoutListener(
                new LayoutListener(6, this));

        // Four listeners with modes 0 to 3 on the same window-wide observer; all of them run on
        // every focus change in the window.
        channelsList.getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 0));
        channelsList.getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 1));
        channelsList.getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 2));
        channelsList.getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 3));

        findViewById(R.id.apps_list).getViewTreeObserver().addOnGlobalFocusChangeListener(new LauncherFocusListener(this, 4));

        ForegroundAppMonitor.foregroundPackage.set(null);
        // foregroundPackage is cleared first. The task then runs after 1 s and every 2 s on the
        // Timer's thread, not the UI thread.
        new Timer().schedule(new ForegroundAppTask(0, this), 1000L, 2000L);

        // Set up status bar click listeners
        findViewById(R.id.wifi_status).setOnClickListener(new LauncherClickListener(this, 0));
        findViewById(R.id.ethernet_status).setOnClickListener(new LauncherClickListener(this, 1));
        findViewById(R.id.usb_status).setOnClickListener(new LauncherClickListener(this, 2));
        findViewById(R.id.free_size).setOnClickListener(new LauncherClickListener(this, 3));
        findViewById(R.id.bluetooth_status).setOnClickListener(new LauncherClickListener(this, 4));
        findViewById(R.id.time_now).setOnClickListener(new LauncherClickListener(this, 5));

        // One listener instance serves all six status items, since onFocusChange receives the view
        // whose focus changed.
        FocusAnimationListener focusAnimationListener = new FocusAnimationListener(0);
        
        // Apply focus listeners to all status bar items
        findViewById(R.id.wifi_status).setOnFocusChangeListener(focusAnimationListener);
        findViewById(R.id.ethernet_status).setOnFocusChangeListener(focusAnimationListener);
        findViewById(R.id.usb_status).setOnFocusChangeListener(focusAnimationListener);
        findViewById(R.id.free_size).setOnFocusChangeListener(focusAnimationListener);
        findViewById(R.id.bluetooth_status).setOnFocusChangeListener(focusAnimationListener);
        findViewById(R.id.time_now).setOnFocusChangeListener(focusAnimationListener);
    }

    /**
     * Looks up the name of a resource, ignoring failures.
     */
    public final void logResourceName(int resId) {
        // The looked-up name is discarded; getResourceName throws for an unknown id, and that
        // failure is swallowed.
        try {
            getResources().getResourceName(resId);
        } catch (Exception e) {
            // Ignore exceptions
        }
    }



    /**
     * Handles later launches of this single activity: package-installer status callbacks and the
     * all-apps action.
     */
    @Override
    public final void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if ("com.example.android.apis.content.SESSION_API_PACKAGE_INSTALLED".equals(intent.getAction())) {
            // The extras must be non-null for the installer action, since they are read without a
            // check.
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            switch (status) {
                // The installer asks for user confirmation through an intent in the extras. It is
                // started only when it resolves to an activity in another package, and all
                // URI-grant flags are removed first, so starting it passes on no URI permission
                // from this intent.
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    Intent userActionBuilder = (Intent) extras.get("android.intent.extra.INTENT");
                    if (userActionBuilder != null) {
                        ComponentName target = userActionBuilder.resolveActivity(getPackageManager());
                        if (target != null && !getPackageName().equals(target.getPackageName())) {
                            userActionBuilder.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                            startActivity(userActionBuilder);
                        }
                    }
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    // Every failure status shares one toast that shows the numeric status and the
                    // installer's message.
                    Toast.makeText(this, "Install failed! " + status + ", " + message, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    Toast.makeText(this, "Unrecognized status received from installer: " + status, Toast.LENGTH_SHORT)
                            .show();
            }
        }
        // Checked independently of the installer branch, so an all-apps intent opens the apps
        // dialog even when it carries other extras.
        if (Intent.ACTION_ALL_APPS.equals(intent.getAction())) {
            openAppsDialog(true);
        }
    }


    /**
     * A zero resource id gives a dialog with a null message; the cancel listener receives this
     * activity.
     */
    public final void showMessageDialog(int messageResId)
    {
        DialogCancelListener dialogCancelListener = new DialogCancelListener(this);
        String message = messageResId != 0 ? getString(messageResId) : null;
        this.messageDialog = new MessageDialog(this, message, true, dialogCancelListener);
        this.messageDialog.show();
    }


    /**
     * The view must be a direct child of appsList, because dispatchKeyEvent finds its position
     * with appsList.getChildAdapterPosition.
     */
    public void startHomeAppsItemMoving(View view)
    {
        movingHomeAppView = view;
        movingHomeAppView.findViewById(R.id.move_image_wrap).setVisibility(View.VISIBLE);
        homeAppsMoving = true;
    }

    /**
     * The view's parent must be a RecyclerView using AnyPositionLayoutManager; its enabled flag
     * stays true until the move ends in dispatchKeyEvent.
     */
    public void startFavoritesItemMoving(View view)
    {
        movingFavoriteView = view;
        ((AnyPositionLayoutManager) ((RecyclerView) movingFavoriteView.getParent()).getLayoutManager()).enabled = true;
        movingFavoriteView.findViewById(R.id.move_image_wrap).setVisibility(View.VISIBLE);
        favoritesMoving = true;
    }

    public View movingHomeAppView = null;
    public View movingFavoriteView = null;

    /**
     * Only rows that currently have a bound holder are changed; rows scrolled out of view keep
     * their setting. Each row's itemView must have a LayoutTransition, or the call below throws.
     */
    public final void setLayoutTransitionsEnabled(boolean enabled) {
        int count = channelsList.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            RecyclerView.ViewHolder holder = channelsList.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                LayoutTransition transition = ((ViewGroup) holder.itemView).getLayoutTransition();
                if (enabled) {
                    transition.enableTransitionType(LayoutTransition.CHANGING);
                } else {
                    transition.disableTransitionType(LayoutTransition.CHANGING);
                }
            }
        }
    }

    /**
     * A program from a channel whose link URI or package is blocked needs the parental check
     * whenever ForegroundAppMonitor.isForeground() is false. The check is sent the program id as
     * text with action -111225; its result path in onActivityResult loads the program again and
     * calls back here with a null channel, which counts as unrestricted.
     */
    public final void launchPreviewProgram(PreviewProgram previewProgram, PreviewChannel previewChannel) {
        boolean restricted = false;

        if (previewChannel != null) {
            restricted = ForegroundAppMonitor.isBlockedUri(previewChannel.appLinkIntentUri)
                    || ForegroundAppMonitor.isBlockedPackage(previewChannel.packageName);
        }

        if (!ForegroundAppMonitor.isForeground() && restricted) {
            showParentalAuth("" + previewProgram.id, -111225);
        } else {
            String intentUri = previewProgram.intentUri;
            Intent intent = null;

            // The intent URI is parsed first; when parsing fails or the parsed intent cannot
            // start, the raw URI is tried as a plain VIEW intent.
            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (Exception e) {
                Log.e("LauncherActivity", "Failed to Intent.parseUri; intentUri: " + intentUri, e);
            }

            boolean activityStarted = false;

            if (intent != null) {
                activityStarted = startIntentSafely(intent);
            }

            if (!activityStarted) {
                String intentString = "android.intent.action.VIEW";
                Uri uri = Uri.parse(intentUri);
                startIntentSafely(new Intent(intentString, uri));
            }
        }
    }

    /**
     * Adds a new-task flag before starting. Any exception, such as no matching activity, is logged
     * with the intent as a URI, and the method then returns false instead of throwing.
     */
    public final boolean startIntentSafely(Intent intent) {
        boolean activityStarted = false;

        try {
            intent.addFlags(268435456);
            startActivity(intent);
            activityStarted = true;
        } catch (Exception e) {
            String intentString = intent.toUri(0);
            Log.e("LauncherActivity", "startPreviewProgramActivity failed: intent.toUri: " + intentString, e);
        }

        return activityStarted;
    }


    /**
     * Swaps two adjacent channels: the stored orders trade values, the list entries swap and the
     * adapter animates the move. For example, moving from 3 to 2 gives the channel at 2 order 3
     * and the one at 3 order 2. The holder at the target position must be bound, since its top is
     * read for the list's vertical shift.
     */
    public final void swapChannels(int from, int to)
    {
        ChannelsAdapter adapter = (ChannelsAdapter) channelsList.getAdapter();
        List channelList = adapter.channels;
        PreviewChannel channel1 = (PreviewChannel) channelList.get(to);
        PreviewChannel channel2 = (PreviewChannel) channelList.get(from);
        int height = ((ChannelViewHolder) channelsList.findViewHolderForAdapterPosition(to)).itemView.getTop();
        channelsList.animate().translationY(-height).setDuration(200).start();
        channel1.setOrder(from);
        channel2.setOrder(to);
        Collections.swap(channelList, from, to);
        adapter.notifyItemMoved(from, to);
    }

    /**
     * Ends channel-move mode: change transitions are back on and the row's highlight is removed.
     * Focus goes to the row's channel image, and the mode flag and moving view are cleared.
     * focusedChannelView must be non-null on entry.
     */
    public final void clearChannelFocus()
    {
        channelsList.setItemAnimator(null);
        setLayoutTransitionsEnabled(true);
        focusedChannelView.setBackground(null);
        focusedChannelView.findViewById(R.id.channel_image_layout).requestFocus();
        channelMoving = false;
        focusedChannelView = null;
    }

    /**
     * Undoes animateProgramFocus: the title is shown again, the dark poster overlay returns and
     * the poster scales back to 1 over 200 ms. The item's grandparent must be a child of
     * channelsList. With required set, the row's program panel is hidden by a task posted 200 ms
     * later, after the shrink has finished.
     */
    public final void animateProgramUnfocus(View view, boolean required)
    {
        view.findViewById(R.id.program_title).setAlpha(1);
        view.findViewById(R.id.program_poster).setForeground(getDrawable(R.drawable.blacking));
        view.findViewById(R.id.program_poster).clearAnimation();
        view.findViewById(R.id.program_poster).animate().scaleX(1).scaleY(1).setDuration(200).start();
        View rowContainer = (View) view.getParent().getParent();
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) channelsList.getChildViewHolder(rowContainer);
        if (required) {
            uiHandler.postDelayed(new ProgramPanelHideTask(this, 6, channelViewHolder), 200);
        }
    }

    /**
     * Enlarges the focused program so it grows by 40 dp in width. A 200-pixel item at density 1.5
     * gains 60 pixels, giving a scale of 260 / 200 = 1.3, which is applied to the poster and the
     * move marker. The item's tag must hold its Integer position in the programs list. Program
     * details are filled in by ProgramInfoTask only after the info panel has faded to 0 over 100
     * ms.
     */
    public final void animateProgramFocus(View view, boolean required)
    {
        View poster = view.findViewById(R.id.program_poster);
        poster.setForeground(null);
        int width = view.getWidth();
        float scale = (float) (width + ((int) (getResources().getDisplayMetrics().density * 40.0f))) / width;
        view.findViewById(R.id.program_title).setAlpha(0);
        view.findViewById(R.id.move_image_wrap).setScaleX(scale);
        view.findViewById(R.id.move_image_wrap).setScaleY(scale);
        poster.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        RecyclerView recyclerView = (RecyclerView) view.getParent();
        int selectedIndex = ((Integer) view.getTag()).intValue();
        ChannelItemController channelItemController = (ChannelItemController) recyclerView.getAdapter();
        View rowContainer = (View) view.getParent().getParent();
        ChannelViewHolder channelViewHolder = (ChannelViewHolder) channelsList.getChildViewHolder(rowContainer);
        channelViewHolder.programLayout.setVisibility(View.VISIBLE);
        channelViewHolder.programLayout.animate().setDuration(100).alpha(0f).withEndAction(
                new ProgramInfoTask(this, channelViewHolder, (PreviewProgram) channelItemController.programs.get(selectedIndex), !descriptionsHidden, DEFAULT_INDEX));
        boolean z = false;
        View container = (View) recyclerView.getParent();
        // With a wallpaper the edge stays transparent. Otherwise it fades in only when an item
        // past the first is focused, e.g. index 0 fades it out and index 3 fades it in.
        if (wallpaperEnabled) {
            container.findViewById(R.id.programs_list_edge).setAlpha(0);
        } else {
            if (selectedIndex > 0) {
                z = true;
            }
            container.findViewById(R.id.programs_list_edge).animate().alpha(z? 1 : 0).setDuration(300).start();
        }
        // When required is false, the list scrolls so the focused item comes into view.
        if (!required) {
            recyclerView.smoothScrollToPosition(selectedIndex);
        }
    } 


    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent)
    {
        // Sets the flag and still passes the event on unchanged.
        motionEventSeen = true;
        return super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent)
    {
        keyEvent.getAction();
        keyEvent.getKeyCode();
        keyHandled = false;
        motionEventSeen = false;
        // Key-up events are passed on untouched, so every rule below acts on key-down and its
        // repeats only.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(keyEvent);
        }
        int keyCode = keyEvent.getKeyCode();

        lastKeyCode = keyCode;
        // The three move modes consume every key. Any key but DPAD_RIGHT and DPAD_LEFT ends
        // home-app moving and hides the move marker.
        if (homeAppsMoving) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                homeAppsMoving = false;
                movingHomeAppView.findViewById(R.id.move_image_wrap).setVisibility(View.GONE);
                movingHomeAppView = null;
            } else {
                // Moves the app one step left or right, e.g. from index 2 with DPAD_RIGHT to 3.
                // Both apps' stored orders trade values before the list and the adapter swap.
                int fromIndex = appsList.getChildAdapterPosition(movingHomeAppView);
                int toIndex = fromIndex + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                AppsRowAdapter appsRowAdapter = (AppsRowAdapter) appsList.getAdapter();
                List apps = appsRowAdapter.apps;
                // At either end of the row nothing moves, but the key is still consumed by the
                // return below.
                if (toIndex >= 0 && toIndex < apps.size()) {
                    ApplicationInfo appInfo1 = (ApplicationInfo) apps.get(fromIndex);
                    ApplicationInfo appInfo2 = (ApplicationInfo) apps.get(toIndex);
                    AppsManager.setAppOrder(appInfo1.packageName, toIndex);
                    AppsManager.setAppOrder(appInfo2.packageName, fromIndex);
                    Collections.swap(apps, fromIndex, toIndex);
                    appsRowAdapter.notifyItemMoved(fromIndex, toIndex);
                    RecyclerView recyclerView = (RecyclerView) appsRowAdapter.activity.findViewById(R.id.apps_list);
                    // Ids and right-focus links are reset on every visible child after a swap,
                    // because the last position may now hold a different app. With hideSettings
                    // set and no add button, the last app gets the locking id and its right focus
                    // points at that id; every other child gets the normal id and default right
                    // focus.
                    for (int j = 0; j < recyclerView.getChildCount(); j++) {
                        View childAt = recyclerView.getChildAt(j);
                        if (appsRowAdapter.showAddButton) {
                            childAt.setNextFocusRightId(-1);
                            childAt.setId(R.id.app_root_layout);
                        } else {
                            int childPosition = recyclerView.getChildAdapterPosition(childAt);
                            if (appsRowAdapter.hideSettings && childPosition == apps.size() - 1) {
                                childAt.setId(R.id.home_aps_locking);
                                childAt.setNextFocusRightId(R.id.home_aps_locking);
                            } else {
                                childAt.setNextFocusRightId(-1);
                                childAt.setId(R.id.app_root_layout);
                            }
                        }
                    }
                }
            }
            return true;
        } else if (favoritesMoving) {
            // Any key other than left or right ends the favorites move. The layout manager is
            // switched back off and the adapter commits the move. The last bound item is marked as
            // last, and the list scrolls to where the moved item ended up.
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                favoritesMoving = false;
                RecyclerView favoritesList = (RecyclerView) movingFavoriteView.getParent();
                ((AnyPositionLayoutManager) favoritesList.getLayoutManager()).enabled = false;
                ChannelItemController channelItemController = (ChannelItemController) favoritesList.getAdapter();
                channelItemController.commitMove();
                ProgramViewHolder childViewHolder = (ProgramViewHolder) favoritesList.findViewHolderForAdapterPosition(channelItemController.programs.size() - 1);
                if (childViewHolder != null) {
                    View childBase = childViewHolder.itemView;
                    channelItemController.setLastItem(childBase, true);
                }
                favoritesList.smoothScrollToPosition(favoritesList.getChildAdapterPosition(movingFavoriteView));
                movingFavoriteView.findViewById(R.id.move_image_wrap).setVisibility(View.GONE);
                movingFavoriteView = null;
            } else {
                RecyclerView favoritesList = (RecyclerView) movingFavoriteView.getParent();
                int childIndex = favoritesList.getChildAdapterPosition(movingFavoriteView);
                int siblingIndex = childIndex + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1);
                ChannelItemController favoritesController = (ChannelItemController) favoritesList.getAdapter();
                List programs = favoritesController.programs;
                // The swap happens in memory first, then the whole list is saved; a JSON error on
                // save is ignored, so the new order is still shown but only held in memory.
                if (siblingIndex >= 0 && siblingIndex < programs.size()) {
                    List<PreviewProgram> programList = favoritesController.programs;
                    Collections.swap(programList, childIndex, siblingIndex);
                    ArrayList<String> orderList = new ArrayList<>();
                    for (PreviewProgram program : programList) {
                        orderList.add(program.intentUri);
                    }
                    try {
                        PreviewProgram.saveFavorites(programList);
                    } catch (JSONException ignore) {
                    }
                    favoritesController.notifyItemMoved(childIndex, siblingIndex);
                }
            }
            return true;
        } else if (channelMoving) {
            // In channel-move mode every key is consumed: UP and DOWN swap with the neighbour when
            // one exists, and BACK, ENTER, DPAD_RIGHT or DPAD_CENTER end the mode. Other keys do
            // nothing.
            int channelPosition = channelsList.getChildAdapterPosition(focusedChannelView);
            channelsList.getChildLayoutPosition(focusedChannelView);
            int childRowCount = channelsList.getAdapter().getItemCount();
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                resetTranslation(focusedChannelView);
                clearChannelFocus();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (channelPosition > 0) {
                    swapChannels(channelPosition, channelPosition - 1);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (channelPosition < childRowCount - 1) {
                    swapChannels(channelPosition, channelPosition + 1);
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                resetTranslation(focusedChannelView);
                clearChannelFocus();
            }
            return true;
        } else if (channelFocused && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_BACK)) {
            focusedChannelView.findViewById(R.id.channel_image_layout).requestFocus();
            resetTranslation(focusedChannelView);
            return true;
        }
        // Arrow-key throttle: UP and DOWN within 120 ms of lastKeyTime are dropped, and so are
        // LEFT and RIGHT within 70 ms. A DOWN 100 ms later is dropped, while a LEFT 100 ms later
        // passes.
        if (System.currentTimeMillis() - lastKeyTime < 120 && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            return true;
        }
        if (System.currentTimeMillis() - lastKeyTime < 70 && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }
        // MENU focuses the top settings button when it is not hidden, then opens settings or the
        // parental check, and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!PrefsHelper.getBoolean("hide_settings", false)) {
                findViewById(R.id.settings).requestFocus();
            }
            openSettings();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // BACK is always consumed from here on, so the activity's default back handling never
            // runs and the launcher is never closed by it.
            View currentFocus = getCurrentFocus();
            if (currentFocus == null) {
                return true;
            } else if (isProgramRoot(currentFocus)) {
                animateProgramUnfocus(currentFocus, false);
                if (((RecyclerView) currentFocus.getParent()).getChildAdapterPosition(currentFocus) == 0) {
                    ((ViewGroup) currentFocus.getParent().getParent()).findViewById(R.id.channel_image_layout).requestFocus();
                } else {
                    RecyclerView programsList = (RecyclerView) currentFocus.getParent();
                    FirstItemFocusObserver firstItemFocusObserver = new FirstItemFocusObserver(programsList);

                    programsList.addOnScrollListener(firstItemFocusObserver);

                    programsList.setTag(R.id.programs_list, DEFAULT_INDEX);
                    try {
                        programsList.scrollToPosition(DEFAULT_INDEX);
                    } catch (Exception ignore) {
                    }
                    // While item 0 is still laid out the list may not move, and then no scroll
                    // callback comes: the observer acts at once.
                    if (programsList.findViewHolderForAdapterPosition(DEFAULT_INDEX) != null) {
                        firstItemFocusObserver.onScrolled(programsList, 0, 0);
                    }
                }
                return true;
            } else if (currentFocus.getId() == R.id.channel_image_layout) {
                findViewById(R.id.all_apps).requestFocus();
                return true;
            } else if (currentFocus.getId() == R.id.app_root_layout || currentFocus.getId() == R.id.home_aps_locking) {
                RecyclerView homeAppsList = (RecyclerView) findViewById(R.id.apps_list);
                if (homeAppsList.getChildAdapterPosition(currentFocus) == 0) {
                    findViewById(R.id.all_apps).requestFocus();
                } else {
                    // When no holder exists for position 0, focus is handed to a FirstItemFocusObserver
                    // instead of being requested now.
                    if (homeAppsList.findViewHolderForAdapterPosition(0) == null) {
                        FirstItemFocusObserver firstItemListener = new FirstItemFocusObserver(homeAppsList);
                        homeAppsList.addOnScrollListener(firstItemListener);
                        homeAppsList.scrollToPosition(DEFAULT_INDEX);
                    } else {
                        homeAppsList.findViewHolderForAdapterPosition(0).itemView.requestFocus();
                    }
                }
                return true;
            } else if (currentFocus.getId() == R.id.all_apps) {
                showHomePanel();
                return true;
            } else if (((View) currentFocus.getParent()).getId() == R.id.actions_panel) {
                View view = (View) currentFocus.getParent().getParent();
                if (view.getId() == R.id.banner_layout) {
                    ((View) view.getParent()).requestFocus();
                } else if (((View) view.getParent()).getId() == R.id.programs_list) {
                    view.requestFocus();
                }
                ((View) currentFocus.getParent()).setVisibility(View.GONE);
                return true;
            } else if (((View) currentFocus.getParent()).getId() == R.id.home_buttons_panel) {
                hideMiscPanel();
                findViewById(R.id.all_apps).requestFocus();
                return true;
            } else if (((View) currentFocus.getParent()).getId() == R.id.data_panel) {
                findViewById(R.id.all_apps).requestFocus();
                return true;
            } else if (((View) currentFocus.getParent()).getId() == R.id.status_layout) {
                findViewById(R.id.all_apps).requestFocus();
                return true;
            }
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }


    /**
     * Shows the home buttons panel and focuses the in-panel settings button when it is visible,
     * else the add button. The misc panel slides right by 150 dp; at density 2 that is 300 pixels
     * over 300 ms.
     */
    public final void showHomePanel()
    {
        findViewById(R.id.home_buttons_panel).setVisibility(View.VISIBLE);
        if (findViewById(R.id.settings_in_panel).getVisibility() == View.VISIBLE) {
            findViewById(R.id.settings_in_panel).requestFocus();
        } else {
            findViewById(R.id.add_app_to_home).requestFocus();
        }
        PropertyValuesHolder ofFloat = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, getResources().getDisplayMetrics().density * 150.0f);
        ObjectAnimator duration = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.misc_panel), ofFloat).setDuration(300);
        duration.start();
    }

    /**
     * Only slides the misc panel back to x 0; the home buttons panel's visibility is not changed
     * here.
     */
    public final void hideMiscPanel()
    {
        PropertyValuesHolder ofFloat = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f);
        ObjectAnimator duration = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.misc_panel), ofFloat).setDuration(300);
        duration.start();
    }


    /**
     * Replaces the home-row adapter with one built from a freshly read app list.
     * updateSettingsButtons then scrolls to the start and moves focus to all_apps.
     */
    public final void reloadAppsAdapter()
    {
        AppsRowAdapter appsListAdapter = new AppsRowAdapter(this, ((AppsManager) AppsManager.currentInstance.get()).getUserApps(true));
        appsList.setAdapter(appsListAdapter);
        updateSettingsButtons();
    }


    /**
     * The top settings button hides with the hide_settings preference, and the in-panel one is
     * shown exactly when the top one is hidden, so one of the two is always present.
     */
    public final void updateSettingsButtons()
    {
        boolean hideSettings = PrefsHelper.getBoolean("hide_settings", false);
        boolean hideAddButton = PrefsHelper.getBoolean("hide_add_app_button", false);
        findViewById(R.id.settings).setVisibility(hideSettings ? View.GONE : View.VISIBLE);
        View addButton = findViewById(R.id.add_app_to_home);
        View settingsButton = findViewById(R.id.settings_in_panel);
        addButton.setVisibility(hideAddButton ? View.VISIBLE : View.GONE);
        settingsButton.setVisibility(hideSettings ? View.VISIBLE : View.GONE);
        // Left-focus links are redirected to ids inside the panel, so pressing left on these
        // buttons lands on one of them.
        if (hideAddButton) {
            addButton.setNextFocusLeftId(R.id.add_app_to_home);
            settingsButton.setNextFocusLeftId(R.id.add_app_to_home);
        } else if (hideSettings) {
            settingsButton.setNextFocusLeftId(R.id.settings_in_panel);
        }
        appsList.smoothScrollToPosition(0);
        findViewById(R.id.all_apps).requestFocus();
    }

    /**
     * Reads the wallpaper preference and applies it at once. Only rows with a bound holder get
     * their edge alpha changed here; animateProgramFocus applies the same rule to a row when one
     * of its programs gains focus.
     */
    public final void updateBackground()
    {
        ViewGroup launcherLayout = (ViewGroup) findViewById(R.id.launcher_layout);
        wallpaperEnabled = PrefsHelper.getBoolean("show_wallpaper", false);
        ChannelsAdapter channelsAdapter = (ChannelsAdapter) channelsList.getAdapter();
        if (channelsAdapter != null) {
            int childCount = channelsAdapter.channels.size();
            for (int i = DEFAULT_INDEX; i < childCount; i++) {
                ChannelViewHolder channelViewHolder = (ChannelViewHolder) channelsList.findViewHolderForAdapterPosition(i);
                if (channelViewHolder != null) {
                    channelViewHolder.itemView.findViewById(R.id.programs_list_edge).setAlpha(wallpaperEnabled ? 0.0f : 1.0f);
                }
            }
        }
        if (wallpaperEnabled) {
            launcherLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
        } else {
            launcherLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.black, null));
        }
    }

    public final void focusChannelByName(String channelName)
    {
        reloadAppsAdapter();
        // Searched under the list's lock because the repository thread fills the same list.
        // Returning from inside the block releases the lock; when no channel matches, nothing is
        // posted.
        synchronized (channelRepository.tvChannels) {
        Iterator it = channelRepository.tvChannels.iterator();
        while (it.hasNext()) {
            if (channelName.equals(((PreviewChannel) it.next()).packageName)) {
                // The follow-up runs on the UI thread 500 ms later, after the home-row reload just
                // started.
                uiHandler.postDelayed(new LauncherTaskRunnable(this, 0), 500);
                return;
            }
        }
        }
    }

    /**
     * Hides a channel for good: a disabled flag is stored under a key built from its app-link URI,
     * or "ufavorites" when it has none. The row is then removed and the rows after it are rebound,
     * because their positions shifted.
     */
    public final void removeChannelAt(int position)
    {
        ChannelsAdapter channelsAdapter = (ChannelsAdapter) channelsList.getAdapter();
        PreviewChannel channel = (PreviewChannel) channelsAdapter.channels.get(position);
        String intentUri = channel.appLinkIntentUri;

        if (intentUri == null) {
            intentUri = "ufavorites";
        }
        NativeMethods.putData("channel_disabled_" + intentUri, String.valueOf(1));
        channelsAdapter.channels.remove(position);
        channelsAdapter.notifyItemRangeRemoved(position, 1);
        channelsAdapter.notifyItemRangeChanged(position, channelsAdapter.channels.size(), null);
    }


    /**
     * Polls every 100 ms until the repository reports it has loaded, then fills the channels once
     * and registers two receivers: one for closing system dialogs and one for a custom program-add
     * action that is not exported. Each call that finds the repository loaded registers new
     * receivers, so it is meant to complete once.
     */
    public final void startWhenReady() {
        if (!channelRepository.loaded.get()) {
            uiHandler.postDelayed(new LauncherTaskRunnable(this, 1), 100L);
            return;
        }

        reloadChannels();

        registerReceiver(new HomeScreenReceiver(1, this),
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(new HomeScreenReceiver(3, this), new IntentFilter("EXTERNAL_PROGRAM_ADD"),
                Context.RECEIVER_NOT_EXPORTED);

        uiHandler.postDelayed(new LauncherTaskRunnable(this, 2), 2000L);
    }


    public final void reloadChannels() {
        // Only channels that have at least one program are shown; the copy is taken under the
        // list's lock, so the merge below works on a stable snapshot.
        List<PreviewChannel> channelList = channelRepository.tvChannels;
        ArrayList<PreviewChannel> filteredChannels = new ArrayList<>();
        // Read under the list's lock: a refresh thread fills it under the same lock.
        synchronized (channelList) {
        for (PreviewChannel ch : channelList) {
            if (!ch.programs.isEmpty()) {
                filteredChannels.add(ch);
            }
        }
        }

        // A favorites channel with an order other than 9999 is sorted together with the other
        // channels. One with 9999 is skipped here and put first after the numbering below, so it
        // always leads the list.
        PreviewChannel favoritesChannel = PreviewChannel.createFavorites(this);
        if (!favoritesChannel.disabled && favoritesChannel.order != 9999) {
            filteredChannels.add(0, favoritesChannel);
        }

        filteredChannels.sort(Comparator.comparingInt(new ChannelPriorityFunction()));

        // Channels without a stored order, marked by 9999, take their sorted index as their order;
        // one sorted to index 2 gets order 2.
        for (int i = 0; i < filteredChannels.size(); i++) {
            PreviewChannel ch = filteredChannels.get(i);
            if (ch.order == 9999) {
                ch.setOrder(i);
            }
        }

        if (!favoritesChannel.disabled && favoritesChannel.order == 9999) {
            filteredChannels.add(0, favoritesChannel);
        }

        // A forced reload installs an empty adapter, so the merge below takes the full-fill path.
        if (channelsReloadNeeded) {
            ChannelsAdapter adapter = new ChannelsAdapter(this);
            channelsList.setAdapter(adapter);
            channelsReloadNeeded = false;
        }

        ChannelsAdapter adapter = (ChannelsAdapter) channelsList.getAdapter();
        // With no adapter yet there is nowhere to show channels, and the computed list is dropped.
        if (adapter == null) {
            return;
        }

        List<PreviewChannel> adapterChannels = adapter.channels;

        // An empty adapter is filled in one go; otherwise rows are compared by position so only
        // changed rows rebind.
        if (adapterChannels.size() == 0) {

            adapterChannels.addAll(filteredChannels);
            adapter.refresh();

        } else { 
            // replace changed channels by position

            int compareLen = adapterChannels.size() < filteredChannels.size() ? adapterChannels.size() : filteredChannels.size();
            for (int i = 0; i < compareLen; i++) {
                PreviewChannel newChannel = filteredChannels.get(i);
                PreviewChannel adapterChannel = adapterChannels.get(i);
                // A row is replaced when its app-link URI differs, its program count differs, or
                // any program at the same index is not the same program by isSameProgram.
                boolean needsRefresh = !Objects.equals(adapterChannel.appLinkIntentUri, newChannel.appLinkIntentUri);
                if (!needsRefresh) {

                    List<PreviewProgram> newPrograms = newChannel.programs;
                    List<PreviewProgram> adapterPrograms = adapterChannel.programs;
                    if (newPrograms.size() == adapterPrograms.size()) {
                        for (int c = 0; c < newPrograms.size(); c++) {
                            PreviewProgram p1 = adapterPrograms.get(c);
                            PreviewProgram p2 = newPrograms.get(c);
                            boolean same = p1.isSameProgram(p2);
                            if (!same) {
                                needsRefresh = true;
                                break;
                            }
                        }
                    } else {
                        needsRefresh = true;
                    }
                }
                if (needsRefresh) {
                    adapterChannels.set(i, newChannel);
                    adapter.notifyItemRangeChanged(i, 1, null);
                }
            }
            // The tail is then trimmed or extended. An adapter with 5 rows and 3 new channels
            // drops rows 3 and 4, reported as a removal of 2 at 3. With 3 rows and 5 channels, the
            // last 2 are appended as an insertion of 2 at 3.
            int oldCount = adapterChannels.size();
            int newCount = filteredChannels.size();
            int delta = Math.abs(oldCount - newCount);
            if (oldCount > newCount) {
                int removeFrom = newCount;
                int removeTo = oldCount; 
                List<PreviewChannel> sublistToRemove = adapterChannels.subList(removeFrom, removeTo);
                sublistToRemove.clear();
                adapter.notifyItemRangeRemoved(newCount, delta);
            } else if (oldCount < newCount) {
                int addFrom = oldCount;
                int addTo = newCount; 
                List<PreviewChannel> sublistToAdd = filteredChannels.subList(addFrom, addTo);
                adapterChannels.addAll(sublistToAdd);
                adapter.notifyItemRangeInserted(oldCount, delta);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        List<AppEntry> events;

        // A configuration change seen while paused restarts the process here, and queued events
        // are left for the new process.
        if (configChangePending) {
            restartApp();
        } else {
            ForegroundAppMonitor.foregroundPackage.set(null);

            ULauncherApplication app = ULauncherApplication.instance;

            events = new ArrayList<>();
            // Pending events are copied out and the shared list is cleared before any is applied,
            // so each event is handled exactly once even if handling queues more.
            List<AppEntry> pendingEvents = ULauncherApplication.appState.apps;

            if (!pendingEvents.isEmpty()) {
                events.addAll(pendingEvents);
                pendingEvents.clear();
            }

            for (AppEntry event : events) {
                // Events are dispatched by enum position: 0 re-applies status-panel visibility, 1
                // hides the weather panel and reschedules fetching, 2 rebuilds the channels with a
                // new adapter and restarts the refresh, 3 marks a reload and restarts the refresh,
                // 4 reloads the home row, 5 also updates the background, and 6 shows a checking
                // dialog and starts an update check.
                switch (event.ordinal()) {
                    case 0:
                        weatherFetcher.applyVisibility();
                        break;
                    case 1:
                        findViewById(R.id.weather_layout).setVisibility(View.GONE);
                        findViewById(R.id.weather_icon).setVisibility(View.GONE);
                        weatherService.scheduleUpdates();
                        break;
                    case 2:
                        descriptionsHidden = PrefsHelper.getBoolean("hide_programs_descriptions", false);
                        findViewById(R.id.all_apps).requestFocus();
                        channelsList.setTranslationY(0);
                        channelsList.setAdapter(new ChannelsAdapter(this));
                        channelRepository.restartRefresh();
                        break;
                    case 3:
                        channelsReloadNeeded = true;
                        channelRepository.restartRefresh();
                        break;
                    case 4:
                        reloadAppsAdapter();
                        break;
                    case 5:
                        updateBackground();
                        reloadAppsAdapter();
                        break;
                    case 6:
                        showMessageDialog(R.string.checking_for_updates);
                        UpdateManager.checkForUpdates(this, false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * May be called from a non-UI thread; runOnUiThread runs the task at once on the UI thread or
     * posts it there.
     */
    public final void notifyUpdateState(UpdateStatus updateStatus, AppVersion appVersion) {
        updateStatus.name();
        runOnUiThread(new UpdateStatusTask(this, updateStatus, appVersion, 2));
    }



    /**
     * Leaves channel-focus state and slides the given view back to its resting x position over 300
     * ms.
     */
    public final void resetTranslation(View view)
    {
        channelFocused = false;
        PropertyValuesHolder ofFloat = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f);
        ObjectAnimator objectAnimatorOfPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(view, ofFloat);
        objectAnimatorOfPropertyValuesHolder.setDuration(300);
        objectAnimatorOfPropertyValuesHolder.start();
    }

    /**
     * When ForegroundAppMonitor.isForeground() is false, settings open only after the parental
     * check; a successful result with action -111222 calls this method again.
     */
    public final void openSettings() {
        if (!ForegroundAppMonitor.isForeground()) {
            showParentalAuth(null, -111222);
        } else {
            startActivityForResult(new Intent(this, SettingsActivity.class), 777);
        }
    }

    /**
     * Request code 779 is handled in onActivityResult, where the picked app is appended to the
     * home row.
     */
    public final void openAppsDialog(boolean launchAll) {
        Intent intent = new Intent(this, AppsDialogActivity.class);
        intent.putExtra("action", PreferenceKeys.appsDialogAction(launchAll ? 2 : 1));
        startActivityForResult(intent, 779);
    }

    /**
     * Opens an activity of the given class in the TV settings package; when it is missing, the
     * failure is only logged.
     */
    public final void openSettingsActivity(String str) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.tv.settings", str));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("LauncherActivity", "openSettingsActivity: " + str, e);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentLogger.logIntent(intent);
        ApplicationInfo applicationInfo;
        String packageName;

        // A picked app is appended to the end of the home row and the new order is saved. The old
        // last child loses its right-focus lock first, so focus can move on to the new entry. An
        // unknown package name stops here after logging.
        if (requestCode == 779 && resultCode == RESULT_OK) {
            packageName = intent.getStringExtra("packageName");
            try {
                applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("LauncherActivity", "REQUEST_SELECT_APP", e);
                return;
            }
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.apps_list);
            AppsRowAdapter appsRowAdapter = (AppsRowAdapter) recyclerView.getAdapter();
            List apps = appsRowAdapter.apps;
            apps.add(applicationInfo);
            if (appsRowAdapter.hideSettings && recyclerView.getChildCount() > 0) {
                recyclerView.getChildAt(recyclerView.getChildCount() - 1).setNextFocusRightId(-1);
            }
            int size = apps.size() - 1;
            appsRowAdapter.notifyItemRangeInserted(size, 1);
            AppsManager.saveUserAppOrder(appsRowAdapter.apps);
            int itemCount = appsRowAdapter.getItemCount();
            // The new item is focused only if its holder is already bound; otherwise focus stays
            // where it was.
            RecyclerView.ViewHolder childViewHolder = recyclerView.findViewHolderForAdapterPosition(itemCount - 1);
            if (childViewHolder != null) {
                childViewHolder.itemView.requestFocus();
            }
        } else if (requestCode == 773377 && resultCode == RESULT_OK) {
            // The result of the parental check carries the follow-up action and its data: -111222
            // opens settings, -111223 launches the app whose package is in data, -111224 opens the
            // channel whose link URI is in data, and -111225 starts the program whose id is in
            // data.
            int action = intent.getExtras().getInt("action");
            packageName = intent.getExtras().getString("data");
            if (action == -111222) {
                openSettings();
            } else if (action == -111223) {
                try {
                    applicationInfo = getPackageManager().getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("LauncherActivity", "REQUEST_SELECT_APP", e);
                    return;
                }
                AppsManager.launchApp(this, applicationInfo);
            } else if (action == -111224) {
                PreviewChannel previewChannel = null;
                // Only channels currently in the adapter are searched, so a channel removed in the
                // meantime is not launched.
                // The favorites channel (id -777, no app link) is never launched, as on a click.
                for (PreviewChannel channel : ((ChannelsAdapter) channelsList.getAdapter()).channels) {
                    if (channel.id != -777L && Objects.equals(channel.appLinkIntentUri, packageName)) {
                        previewChannel = channel;
                        break;
                    }
                }
                if (previewChannel != null) {
                    PreviewChannel channel = previewChannel;
                    // A channel whose app has no launch intent opens nothing, as on a click.
                    if (channel.getLaunchIntent(this) != null)
                    startActivity(channel.getLaunchIntent(this));
                }
            } else if (action == -111225) {
                PreviewProgram previewProgram = null;
                Context applicationContext = getApplicationContext();
                // The data holds the program id as decimal text, and it becomes the selection of a
                // query on the TV provider's preview programs.
                long parseLong = Integer.parseInt(packageName);
                Cursor cursor = applicationContext.getContentResolver().query(TvContract.PreviewPrograms.CONTENT_URI, PreviewProgram.programProjection, "_id=" + parseLong, null, null);
                Log.e("PreviewProgramHolder", "queryChannelProgram() programId: " + parseLong);
                // Only the first matching row is read; if building the program fails, the cursor
                // is closed and nothing is launched.
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        previewProgram = new PreviewProgram(cursor);
                    } catch (Exception e) {
                        cursor.close();
                        previewProgram = null;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (previewProgram != null) {
                    PreviewProgram previewProgram2 = previewProgram;
                    // A null channel counts as unrestricted in launchPreviewProgram, so the
                    // program starts without a second check.
                    launchPreviewProgram(previewProgram2, null);
                }
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(configuration);
        // While resumed, a change in any of the eight compared fields, taken against the
        // configuration from onCreate, restarts the process at once. A change in any other field
        // is ignored.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            Configuration currentConfiguration = appliedConfiguration;
            if (currentConfiguration.colorMode != configuration.colorMode
                    || currentConfiguration.densityDpi != configuration.densityDpi
                    || currentConfiguration.screenWidthDp != configuration.screenWidthDp
                    || currentConfiguration.screenHeightDp != configuration.screenHeightDp
                    || currentConfiguration.screenLayout != configuration.screenLayout
                    || currentConfiguration.orientation != configuration.orientation
                    || currentConfiguration.uiMode != configuration.uiMode
                    || currentConfiguration.fontScale != configuration.fontScale) {
                restartApp();
            }
        } else {
            // While not resumed, the restart waits for onResume, and a black foreground hides the
            // stale layout meanwhile.
            configChangePending = true;
            findViewById(R.id.launcher_layout).setForeground(new ColorDrawable(getColor(R.color.black)));
        }
    }

    /**
     * Restarts the whole process through ProcessPhoenix, preferring the TV (leanback) launch
     * intent and falling back to the regular launch intent. With neither defined it throws
     * IllegalStateException.
     */
    public final void restartApp()
    {
        Intent intent = getPackageManager().getLeanbackLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            ProcessPhoenix.triggerRebirth(getApplicationContext(), intent);
            return;
        }

        Context appContext = getApplicationContext();
        String packageName = appContext.getPackageName();
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            throw new IllegalStateException(String.join("",
                    "Unable to determine default activity for ",
                    packageName,
                    ". Does an activity specify the DEFAULT category in its intent filter?"));
        }
        ProcessPhoenix.triggerRebirth(appContext, new Intent[]{launchIntent});
    }


    /**
     * The view must exist in the current layout; a missing id makes findViewById return null and
     * the call throw.
     */
    public final void setVisibilityById(int viewId, boolean visible)
    {
        findViewById(viewId).setVisibility(visible ? 0 : 8);
    }


    /**
     * The action and data sent here decide the follow-up that onActivityResult runs for request
     * code 773377.
     */
    public final void showParentalAuth(String data, int action) {
        Intent intent = new Intent(this, ParentalAuthDialogActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("data", data);
        startActivityForResult(intent, 773377);
    }


    @Override
    public final void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public final void onStart()
    {
        super.onStart();
    }

    @Override
    public final void onStop()
    {
        super.onStop();
    }

    @Override
    public final void onDestroy()
    {
        // Null where onCreate stopped early (in the restart process).
        if (weatherFetcher != null) {
            // Cancels the status panel's timers before the activity goes away.
            weatherFetcher.cancelTimers();
        }
        super.onDestroy();
    }


    /**
     * Called by each weather TextSwitcher for its children; the text size is 18 times the display
     * density, so density 1.5 gives 27.
     */
    @Override
    public final View makeView()
    {
        TextView textView = new TextView(this);
        textView.setTextSize(0, getResources().getDisplayMetrics().density * 18.0f);
        return textView;
    }

}
