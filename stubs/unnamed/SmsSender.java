package unnamed;

/**
 * Stand-in for the handset's SMS billing sender (outside code, not part of the game). It sends
 * nothing: every send is reported as failed, so no purchase or activation is ever paid for.
 */
public final class SmsSender {
  public String address;
  private GameState game;

  public SmsSender(GameState game) throws ClassNotFoundException {
    this.game = game;
  }

  /**
   * Always unpaid: reports the failure to the game (which ignores it unless a send is pending, but
   * clears its sending flag) and returns false, so the game shows its send-failed message.
   */
  public final boolean send(String number, String body, Object extra) {
    this.game.onSmsResult(null, number, body, false);
    return false;
  }
}
