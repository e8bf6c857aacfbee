package com.quabedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AppController;
import unnamed.RosterGroup;
import unnamed.AppContext;
import unnamed.JabberStream;

public class Quabedor
extends MIDlet {
    private static Quabedor instance;
    private AppController core;
    private boolean started;
    private static boolean platformRequestSupported =true;
    private static String vendor = "";
    private static String model = "";
    private static boolean needsSoundReload = false;
    public static long expiryMillis = -1;
    private static int cacheKey;
    private static byte[][] resourceCache = new byte[25][];

    /**
     * Looks the resource up in the packed resource index, loads the whole pack it belongs to
     * into the cache and hands out the requested entry. Returns null if the resource is not packed.
     */
    public static byte[] loadResourceBytes(String string) throws IOException {
        try {
 
        	synchronized (resourceCache) {
                Class class_ = "".getClass();
                int n = 0;
                int n2 = string.length();
                do {
                    n = "".indexOf(string, n + 1);
                    if (n == -1 || n2 == 0) return null;
                    if ("".charAt(n - 1) != '\u0000') continue;
                    if ("".charAt(n + n2 + 2) == '\u0000') break;
                    n += n2;
                } while (true);
                int n3 = "".charAt(n + n2);
                int n4 = "".charAt(n + n2 + 1) - 1;
                if (cacheKey == n3 && resourceCache[n4] != null) {
                    byte[] arrby = resourceCache[n4];
                    resourceCache[n4] = null;
                    return arrby;
                }
                for (int i = 0; i < 25; ++i) {
                    resourceCache[i] = null;
                }
                int n5 = 0;
                cacheKey = n3;
                int n6 = "".charAt(n3);
                int n7 = n3 + 1;
                do {
                    int n8 = "".indexOf(0, n7);
                    String string2 = "".substring(n7, n8);
                    DataInputStream dataInputStream = new DataInputStream(class_.getResourceAsStream(string2));
                    int n9 = n5 + "".charAt(n8 + 1);
                    for (n7 = n8 + 2; n5 < n9; ++n5, ++n7) {
                        byte[] arrby = new byte["".charAt(n7)];
                        dataInputStream.readFully(arrby);
                        resourceCache[n5] = arrby;
                    }
                    dataInputStream.close();
                } while (n5 != n6);
                byte[] arrby = resourceCache[n4];
                resourceCache[n4] = null;
                byte[] arrby2 = arrby;
                return arrby2;
            }
        }
        catch (Throwable throwable) {
            throw Quabedor.rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static boolean isNeedsSoundReload() {
        return needsSoundReload;
    }

    public static String getVendor() {
        return vendor;
    }

    public Quabedor() {
    	instance=this;
        AppController.preInitialize();
        AppContext.initialize();
    }

    public static String getModel() {
        return model;
    }

    public static MIDlet getInstance() {
        return instance;
    }
    
    public static String getProperty(String name){
    	return instance.getAppProperty(name);
    }

    public static boolean isPlatformRequestSupported() {
        return platformRequestSupported;
    }

    public static String getDeviceModel() {
        return instance.getAppProperty("Device-Model");
    }

    public static String getPartnerId() {
        return instance.getAppProperty("Quabedor-PartnerID");
    }
    public static String getCampaignId() {
        return instance.getAppProperty("Quabedor-CampaignID");
    }

    public static String getVersion() {
        return instance.getAppProperty("MIDlet-Version");
    }


    public static String getDeviceProperties() {
        return instance.getAppProperty("Device-Properties");
    }

    public static String getDeviceBrand() {
        return instance.getAppProperty("Device-Brand");
    }

    public static String getLangUrl() {
        return instance.getAppProperty("Quabedor-Lang-URL");
    }

    public static int getLeftKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-LEFT"), 2);
    }

    public static int getUpKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-UP"), 1);
    }

    public static int getRightKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-RIGHT"), 5);
    }

    public static int getDownKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-DOWN"), 6);
    }

    public static int getRightSoftKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-RSK"), -7);
    }

    public static int getOkKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-OK"), 8);
    }

    public static int getLeftSoftKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-LSK"), -6);
    }

    public static boolean isAutoUpgradeDisabled() {
        String string = instance.getAppProperty("AutoUpgrade-Enabled");
        return string == null || string.equals("");
    }

    public static String getFullVersion() {
        return Quabedor.getPartnerId() == null ? Quabedor.getVersion() : Quabedor.getVersion() + "-" + Quabedor.getPartnerId();
    }

    public static Image loadImage(String string) throws IOException {
        byte[] arrby = Quabedor.loadResourceBytes(string);
        if (arrby != null) {
            return Image.createImage(arrby, 0, arrby.length);
        }
        return Image.createImage(string);
    }

    public static InputStream openResource(String string) {
        byte[] arrby;
        try {
            arrby = Quabedor.loadResourceBytes(string);
        }
        catch (IOException iOException) {
            arrby = null;
        }
        if (arrby != null) {
            return new ByteArrayInputStream(arrby);
        }
        return string.getClass().getResourceAsStream(string);
    }

    protected void destroyApp(boolean bool) throws MIDletStateChangeException {
        try {
            AppContext.getMainService().shutdown();
        }
        catch (Exception exception) {
            JabberStream.reportError(exception, "Quabedor.destroyApp()");
        }
        try {
        	AppContext.getSecondaryService().close();
        }
        catch (Exception exception) {
            JabberStream.reportError(exception, "Quabedor.destroyApp()");
        }
        AppController.shutdown();
    }

    
    public static void updateRuntimeState() {
        int n = 0;
    	if (AppContext.lookup((short) 257) != null) {
            RosterGroup rosterGroup = AppContext.getRosterGroup();
            if (rosterGroup != null) {
                n = rosterGroup.getItemCount();
            }
        }
        AppController.updateCount(n);
        AppController.updateState();
    	if (instance.core != null) {
            AppContext.applyState(AppContext.getCurrentState());
            instance.core.update();
        }
    }
    protected void pauseApp() {
    	try {
    		AppController.onPause();
            if (core != null) {
                core.setPaused(true);
            }
        }
        catch (Throwable throwable) {
            JabberStream.reportError(throwable, "Quabedor.pauseApp()");
        }
    }

    protected void startApp() {
        block16 : {
        
        	try {
                if (!this.started) {
                    this.core = new AppController(this);
                    Hashtable platformInfos = this.core.getPlatformInfo();
                    vendor = (String)platformInfos.get("vendor");
                    model = (String)platformInfos.get("model");
                    this.core.applyPlatformInfo(platformInfos);
                    Object properties = platformInfos.get("Properties");
                    if (properties.toString().compareTo("") != 0) {
                        String[] propObjects = AppController.split(properties.toString(), ',');
                        for (int i = 0; i < propObjects.length; ++i) {
                        	
                            if (!propObjects[i].equals("platformRequestNotSupported")) {
                                if (!propObjects[i].equals("needsSoundReload")) {
                                    if (!propObjects[i].equals("noFlurry")) continue;
                                    AppController.disableFlurry();
                                    continue;
                                }
                                needsSoundReload = true;
                                continue;
                            }
                            platformRequestSupported = false;
                        }
                        
                    }
                    this.started = true;
                }
                if (this.core != null) {
                	if (this.core.isStarted()) {
                        this.core.setPaused(false);
                        break block16;
                    }
                    this.core.showScreen((short)0, false);
                }
            }
        	catch (Throwable throwable) {
                JabberStream.reportError(throwable, "Quabedor.startApp()");
                break block16;
            }
            
        }
    }

    /**
     * Reads the expiry period (days, hours and minutes) from the application properties,
     * falling back to 30 days when it is missing, invalid or shorter than a minute.
     */
    public static long getExpiryMillis() {
        if (expiryMillis <= -1) {
            long l = 0;
            String string = instance.getAppProperty("");
            expiryMillis = 0;
            if (string == null){
            	expiryMillis = 2592000000L;
                return expiryMillis;
            }
            try {
                int n = string.indexOf("");
                if (n != -1) {
                    l = Long.parseLong(string.substring(0, n));
                    expiryMillis += l * 24 * 60 * 60 * 1000;
                }
                int n2 = string.indexOf("");
                if (n2 != -1) {
                    l = Long.parseLong(string.substring(n != -1 ? n + 1 : 0, n2));
                    expiryMillis += l * 60 * 60 * 1000;
                }
                int n3 = string.indexOf("");
                if (n3 != -1) {
                    l = Long.parseLong(string.substring(n2 != -1 ? n2 + 1 : (n != -1 ? n + 1 : 0), n3));
                    expiryMillis += l * 60 * 1000;
                }
                if (expiryMillis < 60000) {
                    expiryMillis = 2592000000L;
                    return expiryMillis;
                }
            }
            catch (NumberFormatException numberFormatException) {
                expiryMillis = 2592000000L;
            }
            return expiryMillis;
        }
        return expiryMillis;
    }
    
    public static void quit(){
    	try {
            if (instance != null) {
                instance.destroyApp(true);
                instance.notifyDestroyed();
            }
        }
        catch (MIDletStateChangeException midletStateChangeException) {
        }
    }
}
