/*
 * Sets up shared camera-mod state when the camera activity is created. The constructor clears the
 * cache, creates the XML folder on external storage, forces the back and front focus-mode menu
 * values to "0", resets the static flags and picks a JPEG quality. It then schedules a main-thread
 * task 50 ms later that fills the static context, assets, orientation and content-view fields,
 * loads the XMLs and runs the remaining fixes. The button classes and toaster read these static
 * fields, so any code that uses staticContext or parentView must run after that deferred task has
 * completed.
 */
package com.garnetor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import com.FixBSG;
import com.google.android.apps.camera.bottombar.RoundedThumbnailView;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;
import com.garnetor.astroButton.AstroButton;
import com.garnetor.awbButton.AwbButton;
import com.garnetor.fixes.Checker;
import com.garnetor.fixes.Fixes;
import com.garnetor.strings.MarcosStrings;
import com.garnetor.xmlAndPersistent.XmlAndPersistent;
import com.garnetor.xmlButton.XmlButton;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
public class FixMarco {

    public static float[] gains,gains2;
    public static int gainCount;
    public static Context staticContext;
    public static Context staticSettingsContext;
    public static int orientation;
    public static boolean isFrontEnabled;
    public static int awbValue;
    public static boolean astroIsOn;
    public static int mode;
    public static int screenx;
    public static int screeny;
    public static RoundedThumbnailView thumbnail;
    public static boolean thumbnailing;
    public static boolean fastAndQuick;
    public static AssetManager assets;
    public static ViewGroup parentView;
    public static AwbButton awbButton;
    public static AstroButton astroButton;
    public static XmlButton xmlButton;
    public static int jpgQuality;
    public static boolean awbIsOn;

    public static CameraActivity cameraActivity;
    public static long lastOnlineModified,lastLocalModified;
    public  static  boolean xmlDownloadFinished;

    public FixMarco(final CameraActivity cameraActivity) {
        Fixes.deleteCache(cameraActivity);
        File file = new File(Environment.getExternalStorageDirectory().getPath(),MarcosStrings.xmlPath);
        file.mkdirs();
        FixBSG.setMenuValue("pref_af_mode_back","0");
        FixBSG.setMenuValue("pref_af_mode_front","0");
        lastLocalModified = Fixes.getLastMod();
        staticSettingsContext = null;
        xmlDownloadFinished = false;
        Fixes.fix12mp();
        Fixes.running=false;
        thumbnailing = false;
        fastAndQuick = false;
        FixMarco.cameraActivity = cameraActivity;
        // A compression value of 0 counts as unset, so quality falls back to 95; any other value
        // is used directly, e.g. 80 gives jpgQuality 80.
        if( FixBSG.MenuValue("pref_compression_key") == 0){
            jpgQuality=95;
        }else{
            jpgQuality = FixBSG.MenuValue("pref_compression_key");
        }

        // This handler only reposts the same runnable on retry, while xmlInit makes the first 50
        // ms post; both run on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Handler xmlInit = new Handler(Looper.getMainLooper());
        xmlInit.postDelayed(new Runnable() {
            @Override
            public void run() {

            // Until the shared preferences exist, the else branch deletes the reset file and the
            // first-start marker and reposts this runnable one second later, so setup keeps
            // retrying until they appear.
            if(Fixes.existsSharedPreferences(cameraActivity)) {

                Fixes.screensize();
                orientation = cameraActivity.getWindowManager().getDefaultDisplay().getRotation();
                // staticContext must be assigned here, before setLocale and toaster below read it.
                staticContext = cameraActivity.getApplicationContext();
                assets = cameraActivity.getAssets();
                parentView = cameraActivity.getWindow().getDecorView().findViewById(android.R.id.content);

                XmlAndPersistent.xmls();

                if(!Fixes.packagenameCrypt().equals("c5525d1ed3501d063c9ebae1e8672254")){
                    Fixes.muh();
                }

                new Checker(cameraActivity.getApplicationContext());

                Fixes.resetButtons();

                Fixes.cleartmp();
                Fixes.fix12mp();

                Fixes.fixZeroXmls();
                setLocale();

                // The warning appears only when storage permission is granted and the XML folder
                // holds no files.
                if(Fixes.checkPermission() && Fixes.xmlFiles().length<1){
                    toaster("NO XML FILES!\nGo to Settings -> XML Menu -> Update");
                }
            }else{
                new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.resetFile).delete();
                new File(Environment.getExternalStorageDirectory().getPath(), MarcosStrings.xmlPath + "/.firststart").delete();
                handler.postDelayed(this,1000);
            }

            }
        },50);

    }


    /**
     * Builds the library name from pref_lib: a value of 0 or less keeps "gcastartup", while 3
     * gives "gcastartup3" and the file name "libgcastartup3.so". With the patcher off, that name
     * is loaded; with it on, deflib is loaded only if copyLib returns false.
     */
    private static void loadLibX(String deflib){

        String libName = "gcastartup";
            int libInt = FixBSG.MenuValue("pref_lib");
            if(libInt > 0) libName = libName + Integer.toString(libInt);
            String libFile = "lib" + libName + ".so";

            if ( FixBSG.MenuValue("pref_enable_patcher_key")==0) {
                System.loadLibrary(libName);
            } else {
                boolean orglib = copyLib(libFile);
                if (!orglib) System.loadLibrary(deflib);
            }
    }

    private static boolean copyLib(String libFile){
        return true;
    }

    private static void awb(){
        Fixes.setAwbs();
        toaster(awbValue+""+gains+gains2);
    }


    /**
     * Forces English on staticContext's resources by updating the configuration in place with the
     * current display metrics.
     */
    private static void setLocale(){

        Configuration config = staticContext.getResources().getConfiguration();
        final Locale locale = new Locale("en");
        config.setLocale(locale);
        staticContext.getResources().updateConfiguration(config,staticContext.getResources().getDisplayMetrics()) ;

    }


    public static void test(){
        FixBSG.MenuValueBoolean("test");
   }

   /**
    * In mode 12 this writes a marker file named from 0f; in any other mode it only shows an empty
    * toast.
    */
   public static void test2(){
       int modus = FixMarco.mode;
       if(modus == 12) {
           writeTestFile(0f);
       } else {
           toaster("");
       }
    }

    /**
     * In mode 12, the exposure key depends on the astro setting: "on" selects exp_astro_key and
     * anything else selects exp_ns_key. A nonzero value for the chosen key shows an empty toast.
     */
    public static void test3() throws PackageManager.NameNotFoundException {

        String key = "exp_key";
        int modus = FixMarco.mode;
        if(modus == 12) {
         key = FixBSG.MenuValueString("pref_astrophoto_key").equals("on") ? "exp_astro_key":"exp_ns_key";
        }

        if( FixBSG.MenuValue(key) != 0 ){
            toaster("");
        }
    }

    public static void toaster(final String str){  //post the toaster commands to the base thread to prevent crashes
       // The 1 ms post to the main looper lets any thread request a toast, but staticContext must
       // already be set when the runnable runs.
       Handler main = new Handler(Looper.getMainLooper());
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(staticContext, str, Toast.LENGTH_SHORT).show();
            }
        },1);
    }


    /**
     * Creates an empty hidden file under DCIM/Camera named "." plus the value, "-" and a counter
     * that starts at 1 and rises until the name is free; e.g. for 0f, if ".0.0-1" exists the
     * result is ".0.0-2". Creation errors are printed, not rethrown.
     */
    public static void writeTestFile(float anz){

            File file = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/." + anz+"-1");
            int i = 1;
            while (file.exists()){
                i++;
                file = new File(Environment.getExternalStorageDirectory().getPath(), "DCIM/Camera/." + anz +"-"+ i);
            }
                try{
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

    }

}
