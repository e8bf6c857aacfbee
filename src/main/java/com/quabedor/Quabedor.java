package com.quabedor;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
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
    public static byte[] loadResourceBytes(String name) throws IOException {
        try {
 
        	synchronized (resourceCache) {
                Class class_ = "".getClass();
                int found = 0;
                int nameLength = name.length();
                do {
                    found = "".indexOf(name, found + 1);
                    if (found == -1 || nameLength == 0) return null;
                    if ("".charAt(found - 1) != '\u0000') continue;
                    if ("".charAt(found + nameLength + 2) == '\u0000') break;
                    found += nameLength;
                } while (true);
                int pack = "".charAt(found + nameLength);
                int entry = "".charAt(found + nameLength + 1) - 1;
                if (cacheKey == pack && resourceCache[entry] != null) {
                    byte[] bytes = resourceCache[entry];
                    resourceCache[entry] = null;
                    return bytes;
                }
                for (int i = 0; i < 25; ++i) {
                    resourceCache[i] = null;
                }
                int next = 0;
                cacheKey = pack;
                int entryCount = "".charAt(pack);
                int pos = pack + 1;
                do {
                    int fileNameEnd = "".indexOf(0, pos);
                    String fileName = "".substring(pos, fileNameEnd);
                    DataInputStream dataInputStream = new DataInputStream(class_.getResourceAsStream(fileName));
                    int fileEnd = next + "".charAt(fileNameEnd + 1);
                    for (pos = fileNameEnd + 2; next < fileEnd; ++next, ++pos) {
                        byte[] bytes = new byte["".charAt(pos)];
                        dataInputStream.readFully(bytes);
                        resourceCache[next] = bytes;
                    }
                    dataInputStream.close();
                } while (next != entryCount);
                byte[] bytes = resourceCache[entry];
                resourceCache[entry] = null;
                return bytes;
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
        return AppController.parseInt(instance.getAppProperty("Quabedor-LEFT"), Canvas.LEFT);
    }

    public static int getUpKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-UP"), Canvas.UP);
    }

    public static int getRightKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-RIGHT"), Canvas.RIGHT);
    }

    public static int getDownKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-DOWN"), Canvas.DOWN);
    }

    public static int getRightSoftKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-RSK"), -7);
    }

    public static int getOkKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-OK"), Canvas.FIRE);
    }

    public static int getLeftSoftKeyCode() {
        return AppController.parseInt(instance.getAppProperty("Quabedor-LSK"), -6);
    }

    public static boolean isAutoUpgradeDisabled() {
        String value = instance.getAppProperty("AutoUpgrade-Enabled");
        return value == null || value.equals("");
    }

    public static String getFullVersion() {
        return Quabedor.getPartnerId() == null ? Quabedor.getVersion() : Quabedor.getVersion() + "-" + Quabedor.getPartnerId();
    }

    public static Image loadImage(String name) throws IOException {
        byte[] bytes = Quabedor.loadResourceBytes(name);
        if (bytes != null) {
            return Image.createImage(bytes, 0, bytes.length);
        }
        return Image.createImage(name);
    }

    public static InputStream openResource(String name) {
        byte[] bytes;
        try {
            bytes = Quabedor.loadResourceBytes(name);
        }
        catch (IOException iOException) {
            bytes = null;
        }
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        return name.getClass().getResourceAsStream(name);
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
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
        int count = 0;
    	if (AppContext.lookup((short) 257) != null) {
            RosterGroup rosterGroup = AppContext.getRosterGroup();
            if (rosterGroup != null) {
                count = rosterGroup.getItemCount();
            }
        }
        AppController.updateCount(count);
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
