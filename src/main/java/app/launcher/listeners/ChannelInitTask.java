/*
 * Runs one of two timer jobs, chosen by `mode`, and casts `source` to the type that job needs.
 * Mode 0 treats `source` as the application: it registers the channel repository's observer on the
 * TV channels URI. When `alternate` is set, mode 0 also asks the package manager through the shell
 * for receiver components and sends each one an explicit program-initialisation broadcast. Any
 * other mode treats `source` as a `WeatherManager`: it picks a city, loads its cached weather and
 * posts a `WeatherScreenTask` to the launcher's UI thread. A `source` of the wrong type for the
 * mode fails with a ClassCastException.
 */
package app.launcher.listeners;

import android.media.tv.TvContract;

import com.torrilio.launcher.LauncherActivity;
import com.torrilio.launcher.ULauncherApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

import app.apps.AppsManager;
import app.observer.ChannelObserverState;
import app.shell.Shell;
import app.tvchannels.ChannelRepository;
import app.weather.WeatherData;
import app.weather.WeatherManager;
import app.weather.WeatherScreenTask;

import app.launcher.LauncherBridge;

public final class ChannelInitTask extends TimerTask {
    /**
     * In mode 0 this turns on the shell broadcasts; in the weather modes it picks between the
     * blank-aware city choice and the two-city rotation.
     */
    final public boolean alternate;
    final public int mode;

    /**
     * Must be a `ULauncherApplication` for mode 0 and a `WeatherManager` for every other mode.
     */
    final public Object source;

    public ChannelInitTask(Object source, boolean alternate, int mode){
        super();
        this.mode=mode;
        this.source=source;
        this.alternate=alternate;
    }

    @Override
    public final void run() {
        switch(mode){
            case 0:
                ChannelRepository repo = ((ULauncherApplication)this.source).channelRepository;
                // The repository may hold no observer state yet; in that case nothing is
                // registered. Passing true also delivers changes made under child URIs, such as
                // single channels.
                ChannelObserverState state = (ChannelObserverState) repo.state.get();
                if (state != null) {
                    repo.context.getContentResolver().registerContentObserver(
                            TvContract.Channels.CONTENT_URI,
                            true,
                            state.observer);
                }

                if (this.alternate) {
                    final String[] recommendationPackages = AppsManager
                            .getRecommendationPackages(((ULauncherApplication)this.source).getApplicationContext());
                    final List<String> strings = new ArrayList<>();
                    final String runtimeInit = "cmd package query-receivers --components -a android.media.tv.action.INITIALIZE_PROGRAMS";
                    // The shell output lines are collected into `strings`, and each line is later
                    // used as a component name for an explicit broadcast.
                    Shell.runCommand(runtimeInit, strings);
                    final String onBoot = "cmd package query-receivers --components " +
                            "-a android.intent.action.BOOT_COMPLETED";
                    final List<String> output = new ArrayList<>();
                    Shell.runCommand(onBoot, output);
                    // Keeps only the boot receivers that `ReceiverPackageFilter` accepts for the
                    // recommendation packages found above.
                    final List<String> list = output.stream()
                            .filter(new ReceiverPackageFilter(recommendationPackages))
                            .collect(Collectors.toList());
                    // Each component returned by the first query gets its own explicit broadcast;
                    // passing null means its output is not collected.
                    final Iterator<String> iterator = strings.iterator();
                    while (iterator.hasNext()) {
                        final String command = "am broadcast -a android.media.tv.action.INITIALIZE_PROGRAMS -n " +
                                iterator.next();
                        Shell.runCommand(command, null);
                    }
                }
                break;
            default:
                if (this.alternate) {

                    final WeatherManager weatherManager = (WeatherManager)source;
                    int index = 1;
                    // Uses the first city unless it is blank, in which case it uses the second.
                    // For example, with cities ["", "X"] the check is true and index 1 selects
                    // "X".
                    final String city = weatherManager
                            .cities
                            .get(WeatherManager.isBlank(weatherManager
                                    .cities.get(0)) ? index : 0);
                    final LauncherBridge launcher = weatherManager.launcher;
                    final WeatherData loadCachedWeather = WeatherManager.loadCachedWeather(city);
                    ((LauncherActivity)launcher.activity).runOnUiThread(new WeatherScreenTask(launcher, city, loadCachedWeather, 3));

                } else {
                    WeatherManager weatherManager = (WeatherManager)source;
                    // The counter toggles between 0 and 1 on each run: 0 becomes 1 and anything
                    // else becomes 0. The new value is stored and then used as the list index, so
                    // successive runs alternate between the first two cities.
                    final boolean b = weatherManager.requestCount.get() == 0;
                    int index = 0;
                    if (b) {
                        index = 1;
                    }
                    weatherManager.requestCount.set(index);
                    String city = (String)weatherManager.cities.get(index);
                    LauncherBridge launcher = weatherManager.launcher;
                    WeatherData loadCachedWeather = WeatherManager.loadCachedWeather(city);
                    ((LauncherActivity)launcher.activity).runOnUiThread(new WeatherScreenTask(launcher, city, loadCachedWeather, 3));
                }
                break;
        }
    }
}
