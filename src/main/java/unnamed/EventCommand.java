package unnamed;

/**
 * One command of a map event: its code, its signed byte arguments and its text ("" when none).
 */
public final class EventCommand {
  public byte code;
  public byte[] args;
  public String text;
}
