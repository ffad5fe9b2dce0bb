/*
 * Instantiates a fixed list of optional module classes by reflection, links each one back to this
 * bridge, and fans Activity lifecycle events out to them in list order. Classes absent from the
 * build are skipped, so the set of live modules can differ between builds. All present modules are
 * created before any of them is initialised. Modules are found by short name through getModule,
 * and the notify helpers then call methods on them by name through Module.invoke.
 */
package se.galvolin.ruzzleadventure;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AndroidBridge {
  /**
   * Order matters: init, resume, pause and destroy all run through modules in this order, and
   * getModule returns the first name match.
   */
  public static final List<String> availableModules = Collections.unmodifiableList(Arrays.asList(
     "se.galvolin.ruzzleadventure.module.AmazonModule",
     "se.galvolin.ruzzleadventure.module.AdjustModule",
     "se.galvolin.ruzzleadventure.module.OmniataModule",
     "se.galvolin.ruzzleadventure.module.NanigansModule",
     "se.galvolin.ruzzleadventure.module.http.HttpModule",
     "se.galvolin.ruzzleadventure.module.PeldelixModule"
  ));

  private Activity currentActivity;
  private DataSource dataSource;

  private List<Module> modules = new ArrayList<Module>();

  public AndroidBridge(Activity activity, DataSource dataSource) {
    this.currentActivity = activity;
    this.dataSource = dataSource;
    initModules();
  }

  private void initModules() {
    for (String moduleName : availableModules) {
      try {
        // Each class needs a public no-argument constructor and must extend Module. A
        // ClassCastException from asSubclass or any instantiation failure lands in the Throwable
        // branch and aborts construction of the bridge.
        Module module = Class.forName(moduleName).asSubclass(Module.class).newInstance();
        // Set before init runs, so a module can already call getBridge() inside its init.
        module.bridge = this;
        modules.add(module);
      } catch(ClassNotFoundException e) {
        // Modules not present in this build are skipped
      } catch(Throwable e) {
        throw new RuntimeException(e);
      }
    }

    // A separate loop, so every present module is already in the list and reachable through
    // getModule when the first init runs.
    for (Module module : modules) {
      module.init();
    }
  }

  private void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Matches the simple class name with a trailing "Module" removed, so PeldelixModule is found as
   * "Peldelix". Returns null when nothing matches.
   */
  public Module getModule(String moduleName) {
    Module module = null;
    for (Module _module : modules) {
      if (_module.getClass().getSimpleName().replaceAll("Module$", "").equals(moduleName)) {
        module = _module;
        break;
      }
    }
    return module;
  }

  /**
   * An unknown name throws IllegalArgumentException; resolving the method name and wrapping its
   * failures is left to Module.invoke.
   */
  private void notifyModule(String name, String method, String arg) {
    Module module = getModule(name);
    if (module == null) {
      throw new IllegalArgumentException("Could not find module " + name + ".");
    }

    module.invoke(method, arg);
  }

  private void notifyModule(String name, String method) {
    Module module = getModule(name);
    if (module == null) {
      throw new IllegalArgumentException("Could not find module " + name + ".");
    }

    module.invoke(method);
  }

  public DataSource getDataSource() {
    return dataSource;
  }

  private void onResume() {
    for (Module module : modules) {
      module.onResume();
    }
  }

  private void onPause() {
    for (Module module : modules) {
      module.onPause();
    }
  }

  private void onDestroy() {
    for (Module module : modules) {
      module.onDestroy();
    }
  }

  /**
   * Starts a MAIN intent with the HOME category from the current activity, which brings up the
   * home screen.
   */
  private void triggerHome() {
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    currentActivity.startActivity(intent);
  }
}
