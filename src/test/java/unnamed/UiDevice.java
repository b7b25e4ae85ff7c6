package unnamed;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/**
 * Test helper: lcdui images and fonts need an emulated device; starts MicroEmulator without a
 * window and without a MIDlet unless a device is already there.
 */
final class UiDevice {
  private UiDevice() {
  }

  static synchronized void ensure() {
    if (DeviceFactory.getDevice() == null) {
      System.setProperty("java.awt.headless", "true");
      Headless.main(new String[0]);
    }
  }
}
