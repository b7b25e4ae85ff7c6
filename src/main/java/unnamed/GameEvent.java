package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One event of a map's .ev file. The first command is the trigger; step() moves to the next
 * command, and past the last one the event ends in state 3 (runs once) or 4 (can fire again).
 */
public final class GameEvent {
  public byte state;
  public String label;
  public byte map;
  public byte index;
  public boolean runsOnce;
  private EventCommand[] commands;
  private int current;

  public final void load(byte map, byte index, DataInputStream stream, short size) throws IOException {
    this.map = map;
    this.index = index;
    byte[] block = new byte[size];
    stream.readFully(block);
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(block));
    this.label = in.readUTF();
    this.runsOnce = in.readByte() == 1;
    this.commands = new EventCommand[in.readUnsignedByte()];
    for (int i = 0; i < this.commands.length; i++) {
      this.commands[i] = new EventCommand();
      this.commands[i].code = in.readByte();
      this.commands[i].args = new byte[in.readByte()];
      in.readFully(this.commands[i].args);
      this.commands[i].text = in.readUTF();
    }
  }

  public final EventCommand getTrigger() {
    return this.commands[0];
  }

  public final EventCommand getCommand() {
    return this.commands[this.current];
  }

  public final void step() {
    this.current++;
    if (this.current >= this.commands.length) {
      this.current = 0;
      this.state = (byte) (this.runsOnce ? 3 : 4);
    }
  }
}
