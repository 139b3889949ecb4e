/*
 * Decides whether the app runs on an emulator through a fixed sequence of checks: build fields,
 * marker files, /proc contents, network command output, system properties, telephony identifiers,
 * installed packages and the radio version. The constructor stores the caller's JSONObject and
 * Activity in static fields, and detect and the static helpers read that Activity, so a detector
 * must be constructed before detect is called. detect stops at the first check that matches, puts
 * a "reason" entry into the shared JSON object and returns it. If nothing matches, or an exception
 * ends the sequence, that object is returned without a reason being added. Keyword lists are
 * comma-separated strings, split into arrays and picked by index.
 */
package com.jalnolin.shield.checks.device.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalnolin.SystemPropertyCheck;
import com.jalnolin.shield.ShieldApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EmulatorDetector {

    /**
     * Shared by every instance and by the static helpers; the constructor sets it, and it supplies
     * the package manager, the telephony service and the class loader used for the property
     * lookup.
     */
    public static Activity activity;
    /**
     * detect fills and returns this object; each constructor call replaces it with the caller's
     * object, so all instances write into the most recently supplied one.
     */
    public static JSONObject result = new JSONObject();

    public final JSONObject detect() {
        // Any exception thrown inside this block ends the remaining checks and falls through to
        // the final return of result.
        try {
            /*Generic device keywords*/
            String[] device_keywords_1 = "generic,google_sdk,droid4x,Emulator,Android SDK built for x86,Genymotion,goldfish,vbox86,intel,sdk,sdk_x86,vbox86p,nox".split(",");

            String fingerprint = Build.FINGERPRINT;
            // The condition below indexes device_keywords_1 as 0 generic, 1 google_sdk, 2 droid4x,
            // 3 Emulator, 4 Android SDK built for x86, 5 Genymotion, 6 goldfish, 7 vbox86, 8
            // intel, 9 sdk, 10 sdk_x86, 11 vbox86p, 12 nox; lowercased fields are tested against
            // lowercase entries, but the MODEL test for "Emulator" is case-sensitive. Example: a
            // BOARD of "Nox" lowercases to "nox" and matches entry 12.
            boolean isEmulator = false;
            /*Generic Device property checker*/
            if (fingerprint.startsWith(device_keywords_1[0])
                    || Build.MODEL.contains(device_keywords_1[1])
                    || Build.PRODUCT.equals(device_keywords_1[1])
                    || Build.MODEL.toLowerCase().contains(device_keywords_1[2])
                    || Build.MODEL.contains(device_keywords_1[3])
                    || Build.MODEL.contains(device_keywords_1[4])
                    || Build.MANUFACTURER.contains(device_keywords_1[5])
                    || Build.HARDWARE.equals(device_keywords_1[6])
                    || Build.HARDWARE.equals(device_keywords_1[7])
                    || Build.HARDWARE.toLowerCase().contains(device_keywords_1[8])
                    || Build.PRODUCT.equals(device_keywords_1[9])
                    || Build.PRODUCT.equals(device_keywords_1[10])
                    || Build.PRODUCT.equals(device_keywords_1[11])
                    || Build.HARDWARE.toLowerCase().contains(device_keywords_1[12])
                    || Build.PRODUCT.toLowerCase().contains(device_keywords_1[12])
                    || Build.BOARD.toLowerCase().contains(device_keywords_1[12])
                    || Build.BOOTLOADER.toLowerCase().contains(device_keywords_1[12])
                    || Build.SERIAL.toLowerCase().contains(device_keywords_1[12])) {
                isEmulator = true;
            }

            if (isEmulator) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            } else {
                // Reached only when the keyword test failed; for example, BRAND "generic_x86" with
                // DEVICE "generic_x86_64" both start with "generic", which sets the flag and
                // returns at the next block.
                isEmulator |= (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
            }

            if (isEmulator) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            } else {
                isEmulator |= "google_sdk".equals(Build.PRODUCT);
            }

            if (isEmulator) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            /*Emulator files, system properties, network markers and telephony identifiers*/
            String[] strings = "/dev/socket/genyd,/dev/socket/baseband_genyd,/dev/socket/qemud,/dev/qemu_pipe,ueventd.android_x86.rc,x86.prop,ueventd.ttVM_x86.rc,init.ttVM_x86.rc,fstab.ttVM_x86,fstab.vbox86,init.vbox86.rc,ueventd.vbox86.rc,fstab.andy,ueventd.andy.rc,fstab.nox,init.nox.rc,ueventd.nox.rc,init.svc.qemud,init.svc.qemu-props,qemu.hw.mainkeys,qemu.sf.fake_camera,qemu.sf.lcd_density,ro.bootloader,unknown,ro.bootmode,unknown,ro.hardware,goldfish,ro.kernel.android.qemud,ro.kernel.qemu.gles,ro.kernel.qemu,1,ro.product.device,generic,ro.product.model,sdk,ro.product.name,sdk,ro.serialno,Geny,Andy,Nox,Pipes,/proc/tty/drivers,/proc/cpuinfo,goldfish,/system/bin/netcfg,/system/bin/,10.0.2.15,wlan0,tunl0,eth0,X86,15555215554,15555215556,15555215558,15555215560,15555215562,15555215564,15555215566,15555215568,15555215570,15555215572,15555215574,15555215576,15555215578,15555215580,15555215582,15555215584,000000000000000,e21833235b6eef10,012345678912345,310260000000000,android,android.os.SystemProperties".split(",");

            // Genymotion sockets use entries 0 and 1, the QEMU socket and pipe 2 and 3, the x86
            // and vbox init, fstab and prop files 4 to 11, Andy 12 and 13, and Nox 14 to 16.
            String[] socketFiles = {strings[0], strings[1]};
            String[] qemuFiles = {strings[2], strings[3]};
            String[] vboxFiles = {strings[4], strings[5], strings[6], strings[7], strings[8], strings[9], strings[10], strings[11]};
            String[] andyFiles = {strings[12], strings[13]};
            String[] noxFiles = {strings[14], strings[15], strings[16]};

            // Read here but tested only by the last check in detect.
            String radio_version = Build.getRadioVersion();

            /*System Properties: a null value means the property only has to be present*/
            SystemPropertyCheck system_properties_[] = new SystemPropertyCheck[]{
                    new SystemPropertyCheck(strings[17], null),
                    new SystemPropertyCheck(strings[18], null),
                    new SystemPropertyCheck(strings[19], null),
                    new SystemPropertyCheck(strings[20], null),
                    new SystemPropertyCheck(strings[21], null),
                    new SystemPropertyCheck(strings[22], strings[23]),
                    new SystemPropertyCheck(strings[24], strings[25]),
                    new SystemPropertyCheck(strings[26], strings[27]),
                    new SystemPropertyCheck(strings[28], null),
                    new SystemPropertyCheck(strings[29], null),
                    new SystemPropertyCheck(strings[30], strings[31]),
                    new SystemPropertyCheck(strings[32], strings[33]),
                    new SystemPropertyCheck(strings[34], strings[35]),
                    new SystemPropertyCheck(strings[36], strings[37]),
                    new SystemPropertyCheck(strings[38], null)
            };

            // Entries 53 to 68 are sixteen phone numbers, 69 to 71 device ids and 72 a subscriber
            // id; entry 73 is passed separately as the network operator name.
            String[] phoneNumbers = {strings[53], strings[54], strings[55], strings[56], strings[57], strings[58], strings[59], strings[60],
                    strings[61], strings[62], strings[63], strings[64], strings[65], strings[66], strings[67], strings[68]};
            String[] deviceIds = {strings[69], strings[70], strings[71]};
            String[] subscriberIds = {strings[72]};

            // File checks run in this order: Genymotion sockets, Andy, Nox, QEMU, and each one
            // returns on the first path that exists.
            String genyName = strings[39];
            /*Genymotion sockets*/
            if (anyFileExists(socketFiles)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            String andyName = strings[40];
            /*Andy files*/
            if (anyFileExists(andyFiles)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            String noxName = strings[41];
            /*Nox files*/
            if (anyFileExists(noxFiles)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            String pipesName = strings[42];
            /*QEMU pipes*/
            if (anyFileExists(qemuFiles)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            /*Check QEMU Info*/
            String qemu = strings[43];
            // Entry 43 is /proc/tty/drivers and entry 44 is /proc/cpuinfo; finding "goldfish" in
            // the first 1024 bytes of either one ends detection.
            String qemu_1 = strings[44];
            String qemuKeyword = strings[45];
            if (fileContainsKeyword(qemu, qemu_1, qemuKeyword)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            /*Execute Command: emulator's default address on a known network interface*/
            if (processOutputMatches(strings[46], strings[47], strings[48], strings[49], strings[50], strings[51])) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            /*Check System Properties*/
            String reflection_system = strings[74];
            // The vbox and x86 files are checked only when at least five of the fifteen property
            // checks count; entry 74 is the class name loaded by reflection for the lookups.
            if (matchesSystemProperties(system_properties_, reflection_system)) {
                String x86Name = strings[52];
                if (anyFileExists(vboxFiles)) {
                    Activity current = ShieldApplication.currentActivity;
                    result.put("reason", "Application will not run on Emulator");
                    return result;
                }
            }

            /*Known emulator phone numbers, device ids, subscriber id and operator*/
            if (matchesPhoneIdentifiers(phoneNumbers, deviceIds, subscriberIds, strings[73])) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }

            /*Packages that contain either string*/
            String[] items = "com.google.android.launcher.layouts.genymotion,com.bluestacks,com.bignox.app,com.vphone.launcher,com.mumu.store,com.microvirt.tools,com.microvirt.download,com.microvirt.launcher2".split(",");

            /*For Each Package check if package contains a keyword specific for android emulator*/
            List<String> emulatorPackages = new ArrayList<>();
            emulatorPackages.add(items[0]);
            emulatorPackages.add(items[1]);
            emulatorPackages.add(items[2]);
            emulatorPackages.add(items[3]);
            emulatorPackages.add(items[4]);
            emulatorPackages.add(items[5]);
            emulatorPackages.add(items[6]);
            emulatorPackages.add(items[7]);
            // This is the first use of activity that no inner try guards, so a null activity
            // throws here and the outer catch returns result without a reason.
            List<ApplicationInfo> installedApps = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo packageInfo : installedApps) {
                String packageName = packageInfo.packageName;
                for (String keyword : emulatorPackages) {
                    // Matching is by substring on the lowercased package name, so
                    // "com.bluestacks.home" matches the keyword "com.bluestacks"; a null name is
                    // skipped.
                    if (packageName != null && packageName.toLowerCase().contains(keyword)) {
                        Activity current = ShieldApplication.currentActivity;
                        result.put("reason", "Application will not run on Emulator");
                        return result;
                    }
                }
            }

            // The string has no comma, so the split yields one element, the placeholder version
            // compared below.
            String[] data = "1.0.0.0".split(",");

            /*Missing or placeholder radio version*/
            // Only a device with telephony has a baseband to report; a Wi-Fi-only one has none.
            if ((radio_version == null || radio_version.isEmpty()) && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) || data[0].equals(radio_version)) {
                Activity current = ShieldApplication.currentActivity;
                result.put("reason", "Application will not run on Emulator");
                return result;
            }
        } catch (Exception e) {}

        return result;
    }

    /**
     * Compares the line number, the device id, the subscriber id and finally the operator name
     * against the given values, returning true on the first match.
     */
    public static boolean matchesPhoneIdentifiers(
            String[] phoneNumbers,
            String[] imeis,
            String[] imsis,
            String operator) {
        try {
            // Each of the first three lookups has its own try, so an exception from one lookup,
            // such as a SecurityException when a permission is missing, moves on to the next.
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String lineNumber = telephonyManager.getLine1Number();
                for (String line : phoneNumbers) {
                    // equalsIgnoreCase returns false for a null argument, so a missing number
                    // matches no entry.
                    if (line.equalsIgnoreCase(lineNumber)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }

            TelephonyManager telephonyManagers = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String deviceId = telephonyManagers.getDeviceId();
                for (String imei : imeis) {
                    if (imei.equalsIgnoreCase(deviceId)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }

            TelephonyManager telephonyManager1 = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String subscriberId = telephonyManager1.getSubscriberId();
                for (String imsi : imsis) {
                    if (imsi.equalsIgnoreCase(subscriberId)) {
                        return true;
                    }
                }
            } catch (Exception e) {
            }

            TelephonyManager telephonyManager2 = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // A null operator name throws here, and the outer catch turns that into false.
            return telephonyManager2.getNetworkOperatorName().equalsIgnoreCase(operator);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Scans both paths in order and returns true as soon as one readable file holds the keyword;
     * missing or unreadable files are skipped.
     */
    public static boolean fileContainsKeyword(String qemu, String qemu_1, String keyword) {
        File file = new File(qemu);
        boolean b = true;
        File file1 = new File(qemu_1);
        File[] files = {file, file1};
        for (File dataFile : files) {
            if (dataFile.exists()) {
                if (dataFile.canRead()) {
                    // The buffer starts zero-filled and only one read fills it, so at most the
                    // first 1024 bytes are searched; if the read fails, the zeros never contain
                    // the keyword.
                    byte[] buffer = new byte[1024];
                    try {
                        InputStream inputStream = new FileInputStream(dataFile);
                        inputStream.read(buffer);
                        inputStream.close();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    String qemuDrivers = new String(buffer);
                    if (qemuDrivers.contains(keyword)) {
                        return b;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true for the first path that exists, and false for an empty array or when none
     * exists.
     */
    public static boolean anyFileExists(String[] socketFiles) {
        for (String aFile : socketFiles) {
            File file = new File(aFile);
            boolean isFileExists = file.exists();
            if (isFileExists) {
                return true;
            }
        }
        return false;
    }

    /*Check System Properties*/
    public static boolean matchesSystemProperties(SystemPropertyCheck[] system_properties_, String reflection_system) {
        // Counts matching entries across the whole array, with no early exit; at most one count
        // per entry, because the two tests below need opposite value states.
        int suspicious = 0;
        for (SystemPropertyCheck check : system_properties_) {
            Object[] arguments = new Object[]{check.key};
            Context context = activity;
            String system_property = null;
            try {
                Class<?> propertiesClass = context.getClassLoader().loadClass(reflection_system);
                // get is a static method, so the receiver passed to invoke is ignored, and the key
                // is its only argument.
                system_property = (String) propertiesClass.getMethod("get", String.class).invoke(propertiesClass, arguments);
            } catch (Exception ignored) {
            }
            // An entry with a null value counts once whenever the property is found. A null result
            // or empty result from the lookup, whether from a failure or no value, never counts.
            if (check.value==null&&!TextUtils.isEmpty(system_property)){
                suspicious+=1;
            }
            if (check.value!=null&&system_property!=null&&system_property.contains(check.value)){
                suspicious+=1;
            }
        }

        // Example: ro.hardware "goldfish", ro.kernel.qemu "1", ro.product.model "sdk_gphone"
        // (contains "sdk"), ro.product.name "sdk_x86" and any present ro.serialno make five counts
        // and return true.
        if (suspicious >= 5) {
            return true;
        }
        return false;
    }

    public static boolean processOutputMatches(String command, String directory, String address, String interface_1, String interface_2, String interface_3) {
        StringBuilder output = new StringBuilder();
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            java.io.File filePath = new File(directory);
            processBuilder.directory(filePath);
            // Error output is merged into the same stream, so error text is scanned as well.
            processBuilder.redirectErrorStream(true);
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[1024];
            int count;
            // Reads until end of stream; if the command cannot start, the catch leaves output
            // empty and the method returns false.
            while ((count = inputStream.read(buffer)) != -1) {
                output.append(new String(buffer, 0, count));
            }
            inputStream.close();
        } catch (Exception exception) {
        }
        String outputText = output.toString();
        if (!TextUtils.isEmpty(outputText)) {
            String[] lines = outputText.split("\n");
            for (String line : lines) {
                if (line.contains(interface_1)
                        || line.contains(interface_2)
                        || line.contains(interface_3)) {
                    if (line.contains(address)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes the static fields rather than instance state, so it must run before detect or any
     * helper that uses activity.
     */
    public EmulatorDetector(JSONObject result, Activity activity) {
        EmulatorDetector.result = result;
        EmulatorDetector.activity = activity;
    }
}
