/*
 * Looks for hooking or instrumentation frameworks in two places and records the first hit as a
 * "reason" in the JSONObject given to the constructor. It first scans the process names of running
 * services. It then scans this process's own memory map under /proc for loaded .so or .jar paths.
 * Both scans are case-insensitive substring matches against the same four-name list. Any
 * exception, including an unreadable maps file, ends the scan quietly and returns the object as it
 * is.
 */
package com.jalnolin.shield.rootcheck;

import android.app.Activity;
import android.app.ActivityManager;

import com.jalnolin.shield.ShieldApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class RootProcessDetector {

    public final Activity activity;
    public final JSONObject result;

    public RootProcessDetector(JSONObject json, Activity activity) {
        JSONObject result = new JSONObject();
        this.result = json;
        this.activity = activity;
    }


    /*
     * Checks the running services and the libraries mapped into this process
     * for known hooking frameworks.
     */
    public final JSONObject getprocessIDList() {

        try {

            String frameworks = "com.saurik.substrate,frida,XposedBridge,LIBFRIDA";
            String frameworkArray[] = frameworks.split(",");
            ArrayList<String> frameworkNames = new ArrayList<String>();
            if (frameworkArray != null && frameworkArray.length > 0)
                frameworkNames.addAll(Arrays.asList(frameworkArray));

            ActivityManager manager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
            // Asks for at most 64 running services. The cast expects an ArrayList; any other List
            // type throws, and the outer catch then returns the result unchanged.
            ArrayList<ActivityManager.RunningServiceInfo> procList = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(64);

            if (procList != null) {
                for (int i = 0; i < procList.size(); i++) {
                    String process = (procList.get(i).process);

                    for (String pname : frameworkNames) {
                        // Both sides are lower-cased, so "LIBFRIDA" and "frida" test the same
                        // text, and a process named com.example:frida-helper would match.
                        if (process.toLowerCase().contains(pname.toLowerCase())) {

                            Activity currentActivity = ShieldApplication.currentActivity;
                            result.put("reason", "Application will not run on Rooted Devices");
                            return result;
                        }

                    }
                }
            }

            String line = "";
            HashSet<String> runningPids = new HashSet<String>();
            // Each line of /proc/<pid>/maps describes one mapped region and ends with its backing
            // file path when it has one. Only lines ending in .so or .jar are checked, so
            // anonymous mappings are skipped.
            String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsPath));

            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    for (String name : frameworkNames) {
                        if (line.toLowerCase().contains(name.toLowerCase())) {

                            Activity currentActivity = ShieldApplication.currentActivity;
                            result.put("reason", "Application will not run on Rooted Devices");
                            // The reader is closed before the early return, because the catch
                            // block below does not close it.
                            reader.close();
                            return result;
                        }
                    }
                }

            }
            reader.close();

        } catch (Exception e) {

        }

        return result;
    }


}
