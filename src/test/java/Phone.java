/*
 * Installs a headless MicroEmulator phone for the tests, at most once per JVM. An anonymous
 * EmulatorContext supplies a no-UI display component, J2SE input, display and fonts, and classpath
 * resources, and it declines platform requests. Common then gets an in-memory record store and a
 * J2SE device. The display rectangle is set to 240 by 400 so that it matches the Images the tests
 * paint into.
 */
import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A headless 240x400 phone for the tests: MicroEmulator's device, display
 * and an in-memory record store, installed once per JVM.
 */
final class Phone {

    private static boolean installed;

    /**
     * Synchronized together with the installed flag, so Play's static initializer and StartTest
     * can both call it and the setup runs once.
     */
    static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        installed = true;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Phone is in the default package, so resource names resolve from the classpath root.
            public InputStream getResourceAsStream(String name) {
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Common common = new Common(context);
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        // The store is initialized with Common before Common is given it, and saves live in memory
        // for this JVM.
        store.init(common);
        common.setRecordStoreManager(store);
        // The device is built from the resizable device description with the J2SE device class.
        common.setDevice(DeviceImpl.create(context, Phone.class.getClassLoader(),
                DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class));
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
                .setDisplayRectangle(new Rectangle(0, 0, 240, 400));
    }
}
