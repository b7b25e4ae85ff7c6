package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the billing settings reader (outside code, not part of the game). Every value is
 * the MIDlet's application property of the name below (JAD or manifest), or "" where absent.
 */
public final class ConfigReader {
  private MIDlet midlet;

  public ConfigReader(MIDlet midlet) {
    this.midlet = midlet;
  }

  private String read(String name) {
    String value = this.midlet.getAppProperty(name);
    return value == null ? "" : value;
  }

  /** {command code, number} of SMS service n. */
  public final String[] readPair(int n) {
    return new String[] {this.read("Sms-Code-" + n), this.read("Sms-Number-" + n)};
  }

  public final String readBrand() {
    return this.read("Sms-Brand");
  }

  public final String readSeries() {
    return this.read("Sms-Series");
  }

  public final String readClientId() {
    return this.read("Sms-Client-Id");
  }

  /** Label of the "more games" title menu entry. */
  public final String readExtraCodeA() {
    return this.read("Link-Label");
  }

  /** URL the "more games" title menu entry opens. */
  public final String readExtraCodeB() {
    return this.read("Link-URL");
  }

  public final String readDeviceKey() {
    return this.read("Sms-Device-Key");
  }

  public final String readVersionTag() {
    return this.read("Sms-Version");
  }

  /** 0 builds the SMS text in the game, 1 takes it from readChannelPair; 0 where absent. */
  public final int readProtocolMode() {
    return "1".equals(this.read("Sms-Mode")) ? 1 : 0;
  }

  /** {SMS text, number} of purchase k on channel ch. */
  public final String[] readChannelPair(int k, int ch) {
    return new String[] {this.read("Sms-Body-" + k + "-" + ch), this.read("Sms-Number-" + k + "-" + ch)};
  }
}
