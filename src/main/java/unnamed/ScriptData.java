/*
 * Loads a classpath resource into one of three shapes: a comma-separated text table, or big-endian
 * short arrays nested two or three deep. The single shared instance keeps all parse state in
 * fields, so for a table load parseHeader runs first and parseTable continues over the same buffer
 * from where the header stopped. Results are read from table2d, table3d or copyTable, and reset
 * clears everything between loads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class ScriptData extends GameUtil {

    private static ScriptData instance;
    public short[][] table2d;
    public short[][][] table3d;
    /**
     * The whole text table resource; pos is the scan index into it and tokenStart the first byte
     * of the token being scanned.
     */
    private byte[] rawData;
    private int pos;
    private int tokenStart;
    /**
     * Header values that size table: rowCount from the first comma-ended token, colCount from the
     * token ending the header line.
     */
    private int rowCount;
    private int colCount;
    private Object[][] table;

    private ScriptData() {
    }

    public static final ScriptData getInstance() {
        if (instance == null) {
            instance = new ScriptData();
        }
        return instance;
    }

    /**
     * Clears each cell before dropping the table, nulls every buffer and counter, then requests
     * garbage collection.
     */
    public final void reset() {
        colCount = 0;
        rowCount = 0;
        tokenStart = 0;
        pos = 0;
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                for (int col = 0; col < table[i].length; col++) {
                    table[i][col] = null;
                }
            }
            table = null;
        }
        rawData = null;
        table2d = null;
        table3d = null;
        System.gc();
    }

    /**
     * Trims each row to the cells before its first null: with colCount 4 and a row holding only 7
     * and "a", the copied row is {7, "a"}. Rows the parse never reached become empty arrays.
     */
    public final Object[][] copyTable() {
        Object[][] copy = new Object[rowCount][];
        int i = 0;
        for (; i < rowCount; i++) {
            int rowLength = colCount;
            int col = 0;
            for (; col < colCount; col++) {
                if (table[i][col] == null) {
                    rowLength = col;
                    break;
                }
            }
            copy[i] = new Object[rowLength];
            System.arraycopy(table[i], 0, copy[i], 0, rowLength);
        }
        return copy;
    }

    /**
     * Returns false for a null name or on any exception, which is logged with the file name; a
     * missing resource gives a null stream that fails at its first use. Other type strings return
     * true without reading.
     */
    public final boolean load(String fileName, String fileType) {
        if (fileName == null) {
            return false;
        }
        // The type is also the extension: load("map", "2d") opens "map.2d", resolved relative to
        // this class's package unless it starts with a slash.
        fileName = fileName + "." + fileType;
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream(fileName);
            int i;
            if ("cwa".equals(fileType)) {
                // available() is taken as the full resource length.
                rawData = new byte[in.available()];
                new DataInputStream(in).readFully(rawData);
                parseHeader();
                parseTable();
            } else ///> load 2D array data (short)
                if ("2d".equals(fileType)) {
                    DataInputStream dis = new DataInputStream(in);
                    // Layout is a short row count, then for each row a short length followed by
                    // that many shorts; bytes 0002 0001 0005 0000 give {{5}, {}}.
                    i = dis.readShort();
                    if (i >= 0) table2d = new short[i][];
                    for (i = 0; i < table2d.length; i++) {
                        int col = dis.readShort();
                        table2d[i] = new short[col];
                        for (col = 0; col < table2d[i].length; col++) {
                            table2d[i][col] = dis.readShort();
                        }
                    }
                    dis.close();
                } else ///> load 3D array data (short)
                    if ("3d".equals(fileType)) {
                        DataInputStream dis = new DataInputStream(in);
                        // Same as the 2d layout with one more level: a short block count, each
                        // block holding a row count and rows as above.
                        i = dis.readShort();
                        if (i >= 0) table3d = new short[i][][];
                        for (i = 0; i < table3d.length; i++) {
                            int row = dis.readShort();
                            table3d[i] = new short[row][];
                            for (row = 0; row < table3d[i].length; row++) {
                                int col = dis.readShort();
                                table3d[i][row] = new short[col];
                                for (col = 0; col < table3d[i][row].length; col++) {
                                    table3d[i][row][col] = dis.readShort();
                                }
                            }
                        }
                        dis.close();
                    }
            return true;
        } catch (Exception e) {
            logError(e, fileName + " error!!");
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the range from tokenStart to pos is empty, which callers treat as a
     * delimiter with nothing before it.
     */
    private byte[] readToken() {
        int tokenLength = pos - tokenStart;
        if (tokenLength <= 0) {
            return null;
        }
        //read token
        byte[] retData = new byte[tokenLength];
        for (int j = 0; j < tokenLength; j++) {
            retData[j] = rawData[tokenStart + j];
        }
        return retData;
    }

    /**
     * For a header "3,4\r\n" the comma (byte 44) ends "3" as rowCount and the CR ends "4" as
     * colCount. It returns with pos still on the terminator, which parseTable then reads as an
     * empty token.
     */
    private void parseHeader() throws UnsupportedEncodingException {
        tokenStart = 0;
        pos = 0;
        while (pos < rawData.length) {
            //script items parser
            switch (rawData[pos]) {
                //get counter
                case 44:
                    byte[] rowCountToken = readToken();

                    if (rowCountToken != null) {
                        String strData = new String(rowCountToken, "UTF-8");
                        try {
                            rowCount = Integer.parseInt(strData.trim());
                        } catch (NumberFormatException ne) {
                            // Retries without the first character, so "x12" still gives 12; a
                            // second failure throws to load.
                            rowCount = Integer.parseInt(strData.trim().substring(1));
                        }
                        tokenStart = pos + 1;
                    } else {
                        tokenStart = pos + 1;
                    }
                    break;

                //get counter header
                case 10:
                case 13:
                case 59:
                    byte[] colCountToken = readToken();

                    if (colCountToken != null) {
                        colCount = Integer.parseInt(new String(colCountToken, "UTF-8").trim());
                        // skip to the end of the line, unless a line feed has just ended it
                        while (rawData[pos] != 10 && rawData[++pos] != 13 && rawData[pos] != 10)
                            ;
                        tokenStart = pos + 1;
                        return;
                    } else {
                        // An empty column token leaves colCount unchanged and stops the header
                        // scan here.
                        System.out.println("script head error!!");
                        return;
                    }
            }
            pos++;
        }
    }

    /**
     * Each cell becomes an Integer when its trimmed text parses as one, else the trimmed String.
     * Empty tokens store nothing and do not advance x, so "1,,2" fills two cells. More cells or
     * rows than the header declared throw, and load reports failure.
     */
    private void parseTable() throws UnsupportedEncodingException {
        int y = 0;
        int x = 0;
        table = new Object[rowCount][colCount];
        while (pos < rawData.length) {
            //script items parser
            switch (rawData[pos]) {
                //get data
                case 44:
                    byte[] cellToken = readToken();
                    if (cellToken != null) {
                        String strData = new String(cellToken, "UTF-8");

                        // integer
                        try {
                            table[y][x] = Integer.valueOf(strData.trim());
                        } catch (NumberFormatException ne) {
                            table[y][x] = strData.trim();
                        }
                        x++;
                        tokenStart = pos + 1;
                    } else {
                        tokenStart = pos + 1;
                    }
                    break;

                //get data tail
                case 10:
                case 13:
                    // The row advances only when text precedes the line end; a line ending in a
                    // comma leaves x and y unchanged, so the next line continues the same row.
                    byte[] lineEndToken = readToken();
                    if (lineEndToken != null) {
                        String strData = new String(lineEndToken, "UTF-8");

                        try {
                            table[y][x] = Integer.valueOf(strData.trim());
                        } catch (NumberFormatException ne) {
                            table[y][x] = strData.trim();
                        }
                        x = 0;
                        y++;
                        // Skips the LF after a CR so a CRLF pair does not end two rows; a lone LF
                        // skips nothing.
                        if (rawData[pos] != 10) {
                            pos++;
                        }
                        tokenStart = pos + 1;
                    } else {
                        tokenStart = pos + 1;
                    }
                    break;

                //new table row
                case 59:
                    // A semicolon (byte 59) stores the cell before it and ends the row; the rest
                    // of the line up to CR or LF is ignored.
                    byte[] semicolonToken = readToken();
                    if (semicolonToken != null) {
                        String strData = new String(semicolonToken, "UTF-8");
                        try {
                            table[y][x] = Integer.valueOf(strData.trim());
                        } catch (NumberFormatException ne) {
                            table[y][x] = strData.trim();
                        }
                        x = 0;
                        y++;
                        while (rawData[++pos] != 13 && rawData[pos] != 10)
                            ;
                        tokenStart = pos + 1;
                    } else {
                        // With nothing before the semicolon the rest of the line is still skipped,
                        // but the row does not advance.
                        while (rawData[++pos] != 13 && rawData[pos] != 10)
                            ;
                        tokenStart = pos + 1;
                    }
                    break;
            }
            pos++;
        }
    }

}
