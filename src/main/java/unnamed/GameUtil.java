/*
 * Static helpers for the game: they load script tables and the text list from the script
 * directory, keep the screen size, a cached font and a clock-seeded random generator, build image
 * paths, and fill text templates by replacing "%s" markers. loadTexts must succeed before any
 * getText or format call with a non-zero id, since those index the texts array it creates. Errors
 * from image loading go through logError, which keeps only the latest message and exception text.
 * Two large tables of short values are held here for other code to read.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class GameUtil
{

    /**
     * Reads the named script as a "3d" table from the script directory and keeps the table
     * reference in sceneData before resetting the shared ScriptData instance; on a failed load
     * sceneData keeps whatever it held before and false is returned.
     */
    public static final boolean loadDataTables(String name)
    {
        ScriptData scriptdata = ScriptData.getInstance();
        if(scriptdata.load((new StringBuffer()).append(resourceDirs[3]).append(name).toString(), "3d"))
        {
            sceneData = scriptdata.table3d;
            scriptdata.reset();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Nothing checks the values; until this is called both sizes read as 0.
     */
    public static final void setScreenSize(short width, short height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    public static final short getScreenWidth()
    {
        return screenWidth;
    }

    public static final short getScreenHeight()
    {
        return screenHeight;
    }

    /**
     * Integer division rounds down, so a width of 175 gives 87.
     */
    public static final short getHalfWidth()
    {
        return (short)(screenWidth / 2);
    }

    public static final short getHalfHeight()
    {
        return (short)(screenHeight / 2);
    }

    public static final Font getFont()
    {
        // The small plain system font is created once and cached, so every width measured here
        // uses the same font.
        if(font == null)
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        return font;
    }

    /**
     * Used both as the random seed and as a plain millisecond clock.
     */
    public static final long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    /**
     * The generator is seeded from the clock on first call. bound must be positive, or Random.nextInt
     * throws.
     */
    public static final int nextRandom(int bound)
    {
        if(random == null)
            random = new Random(getCurrentTime());
        return random.nextInt(bound);
    }

    /**
     * Loads the named script as a "cwa" table and copies it, then resets ScriptData. Column 1 of
     * each row becomes the text at that row's index, and the array gets one extra slot at the end:
     * 10 rows give 11 texts, the last at index 10. On failure false is returned and any texts
     * loaded earlier stay in place.
     */
    public static final boolean loadTexts(String name)
    {
        ScriptData scriptdata = ScriptData.getInstance();
        if(scriptdata.load((new StringBuffer()).append(resourceDirs[3]).append(name).toString(), "cwa"))
        {
            Object rows[][] = scriptdata.copyTable();
            scriptdata.reset();
            texts = new String[rows.length + 1];
            for(int i = 0; i < rows.length; i++)
                texts[i] = (String)rows[i][1];

            // one extra entry after the loaded texts
            texts[rows.length] = GameState.getExtraCodeA();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Measures with the cached font from getFont; id 0 measures the empty string, which gives 0.
     */
    public static final int getTextWidth(int textId)
    {
        return getStringWidth(getText(textId));
    }

    public static final int getStringWidth(String s)
    {
        return getFont().stringWidth(s);
    }

    /**
     * Id 0 yields the empty string without touching the array, so row 0 of the loaded table is
     * never returned here; any other id indexes texts directly and must lie within the loaded
     * range.
     */
    public static final String getText(int textId)
    {
        if(textId == 0)
            return "";
        else
            return texts[textId];
    }

    /**
     * Replaces only the first "%s" with the decimal value and keeps the text around it, so "Gold:
     * %s" with 50 gives "Gold: 50". A text with no marker is returned unchanged, and a second
     * marker would stay literal.
     */
    public static final String formatTextInt(int textId, int value)
    {
        if(textId == 0)
            return "";
        int markerPos = getText(textId).indexOf("%s");
        if(markerPos == -1)
            return getText(textId);
        else
            return (new StringBuffer()).append(getText(textId).substring(0, markerPos)).append(value).append(getText(textId).substring(markerPos + "%s".length())).toString();
    }

    /**
     * Same substitution as formatTextInt, with the float written as StringBuffer prints it, so 1.5
     * appears as "1.5".
     */
    public static final String formatTextFloat(int textId, float value)
    {
        if(textId == 0)
            return "";
        int markerPos = getText(textId).indexOf("%s");
        if(markerPos == -1)
            return getText(textId);
        else
            return (new StringBuffer()).append(getText(textId).substring(0, markerPos)).append(value).append(getText(textId).substring(markerPos + "%s".length())).toString();
    }

    /**
     * Same single substitution, inserting the given string in place of the first marker.
     */
    public static final String formatTextString(int textId, String value)
    {
        if(textId == 0)
            return "";
        int markerPos = getText(textId).indexOf("%s");
        if(markerPos == -1)
            return getText(textId);
        else
            return (new StringBuffer()).append(getText(textId).substring(0, markerPos)).append(value).append(getText(textId).substring(markerPos + "%s".length())).toString();
    }

    /**
     * Fills every "%s" in order from values, one element per marker, so values needs at least as
     * many entries as the text has markers; extra entries are ignored. Each pass appends the text
     * between the previous marker and this one plus the next value, and once no marker remains the
     * tail is appended.
     */
    public static final String formatTextInts(int textId, int values[])
    {
        if(textId == 0)
            return "";
        int valueIndex = 0;
        String result = "";
        int markerPos = getText(textId).indexOf("%s", 0);
        if(markerPos == -1)
            return getText(textId);
        // segmentStart marks where the unconsumed text begins; it moves past each marker by the
        // marker length of 2.
        for(int segmentStart = 0; markerPos != -1;)
        {
            result = (new StringBuffer()).append(result).append(getText(textId).substring(segmentStart, markerPos)).append(values[valueIndex]).toString();
            valueIndex++;
            segmentStart = markerPos + "%s".length();
            markerPos = getText(textId).indexOf("%s", segmentStart);
            // For "%s/%s" with {3, 7}: the first pass gives "3", the second appends "/" and 7 for
            // "3/7"; the tail check then finds nothing left after index 5, so nothing more is
            // added.
            if(markerPos == -1 && getText(textId).length() > segmentStart)
                result = (new StringBuffer()).append(result).append(getText(textId).substring(segmentStart)).toString();
        }

        return result;
    }

    /**
     * The same loop as formatTextInts, filling markers from the string array in order.
     */
    public static final String formatTextStrings(int textId, String args[])
    {
        if(textId == 0)
            return "";
        int valueIndex = 0;
        String result = "";
        int markerPos = getText(textId).indexOf("%s", 0);
        if(markerPos == -1)
            return getText(textId);
        for(int segmentStart = 0; markerPos != -1;)
        {
            result = (new StringBuffer()).append(result).append(getText(textId).substring(segmentStart, markerPos)).append(args[valueIndex]).toString();
            valueIndex++;
            segmentStart = markerPos + "%s".length();
            markerPos = getText(textId).indexOf("%s", segmentStart);
            if(markerPos == -1 && getText(textId).length() > segmentStart)
                result = (new StringBuffer()).append(result).append(getText(textId).substring(segmentStart)).toString();
        }

        return result;
    }

    /**
     * Builds the path from the directory, the name and ".png"; if creation throws, the error is
     * logged with that path and null is returned, so callers must check for null.
     */
    public static final Image loadImage(byte dirIndex, String name)
    {
        Image image = null;
        try
        {
            image = Image.createImage((new StringBuffer()).append(resourceDirs[dirIndex]).append(name).append(".png").toString());
        }
        catch(Exception ex)
        {
            // The message repeats the full path so the failing file can be identified from the
            // log.
            logError(ex, (new StringBuffer()).append(resourceDirs[dirIndex]).append(name).append(".png error!!!").toString());
        }
        return image;
    }

    /**
     * Overwrites both slots of errorLog on every call: slot 0 holds the message or an empty string
     * and is printed, slot 1 holds the throwable's text or an empty string, so only the most
     * recent error is kept.
     */
    public static final void logError(Throwable throwable, String message)
    {
        if(message != null)
        {
            errorLog[0] = message;
            System.out.println(errorLog[0]);
        } else
        {
            errorLog[0] = "";
            System.out.println(errorLog[0]);
        }
        if(throwable != null)
        {
            throwable.printStackTrace();
            errorLog[1] = throwable.toString();
        } else
        {
            errorLog[1] = "";
        }
    }

    /**
     * The index into this array selects the directory. Index 3 is the script directory that
     * loadDataTables and loadTexts read from.
     */
    public static String resourceDirs[] = {
        "/Data/m3g/", "/Data/map/", "/Data/quest/", "/Data/script/", "/Data/sound/", "/Data/ui/", "/"
    };
    /**
     * Set by loadDataTables and null until a load succeeds.
     */
    public static short sceneData[][][];
    /**
     * Five groups of three-value rows; every row's first value equals its group's position plus
     * one, and the second value is 0 or 1.
     */
    public static short rewardTable[][][] = {
        new short[][] {
            new short[] {
                1, 1, 0
            }, new short[] {
                1, 1, 3
            }, new short[] {
                1, 1, 6
            }, new short[] {
                1, 1, 9
            }, new short[] {
                1, 1, 12
            }, new short[] {
                1, 1, 15
            }, new short[] {
                1, 1, 16
            }, new short[] {
                1, 1, 17
            }, new short[] {
                1, 1, 18
            }
        }, new short[][] {
            new short[] {
                2, 1, 19
            }
        }, new short[][] {
            new short[] {
                3, 1, 1
            }, new short[] {
                3, 1, 4
            }, new short[] {
                3, 1, 7
            }, new short[] {
                3, 1, 10
            }, new short[] {
                3, 1, 13
            }, new short[] {
                3, 0, 144
            }, new short[] {
                3, 0, 145
            }, new short[] {
                3, 0, 146
            }, new short[] {
                3, 0, 147
            }
        }, new short[][] {
            new short[] {
                4, 1, 2
            }, new short[] {
                4, 1, 5
            }, new short[] {
                4, 1, 21
            }, new short[] {
                4, 1, 22
            }, new short[] {
                4, 1, 23
            }, new short[] {
                4, 1, 24
            }, new short[] {
                4, 1, 25
            }, new short[] {
                4, 0, 148
            }, new short[] {
                4, 0, 149
            }
        }, new short[][] {
            new short[] {
                5, 1, 8
            }, new short[] {
                5, 1, 11
            }, new short[] {
                5, 1, 14
            }, new short[] {
                5, 0, 150
            }, new short[] {
                5, 0, 151
            }, new short[] {
                5, 0, 152
            }, new short[] {
                5, 0, 153
            }, new short[] {
                5, 0, 154
            }, new short[] {
                5, 0, 155
            }, new short[] {
                5, 0, 156
            }, new short[] {
                5, 0, 157
            }
        }
    };
    /**
     * One row per position, with each row's first value equal to its index from 0 to 125, so a row
     * can be fetched by that value directly. Rows whose second and third values are -1 carry 0 in
     * the next two and -1 after.
     */
    public static short mapEncounterTable[][] = {
        new short[] {
            0, 4, 5, 3, 2, 33, 29, -1
        }, new short[] {
            1, 7, 9, 3, 3, 25, 29, 37
        }, new short[] {
            2, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            3, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            4, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            5, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            6, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            7, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            8, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            9, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            10, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            11, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            12, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            13, 1, 1, 1, 1, 33, -1, -1
        }, new short[] {
            14, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            15, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            16, 28, 29, 4, 3, 34, 30, 46
        }, new short[] {
            17, 44, 46, 4, 3, 28, 32, 44
        }, new short[] {
            18, 45, 47, 4, 3, 36, 40, 48
        }, new short[] {
            19, 46, 48, 4, 3, 44, 48, 52
        }, new short[] {
            20, 48, 50, 4, 3, 28, 32, 52
        }, new short[] {
            21, 8, 10, 3, 3, 33, 29, 37
        }, new short[] {
            22, 10, 12, 3, 3, 25, 37, 41
        }, new short[] {
            23, 7, 9, 3, 3, 25, 29, 37
        }, new short[] {
            24, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            25, 22, 24, 4, 3, 38, 42, 50
        }, new short[] {
            26, 30, 32, 4, 3, 26, 38, 42
        }, new short[] {
            27, 19, 21, 4, 3, 29, 41, 45
        }, new short[] {
            28, 27, 29, 4, 3, 34, 26, 38
        }, new short[] {
            29, 17, 19, 4, 3, 29, 34, 49
        }, new short[] {
            30, 20, 22, 4, 2, 38, 42, -1
        }, new short[] {
            31, 24, 26, 4, 3, 30, 38, 46
        }, new short[] {
            32, 18, 20, 4, 3, 29, 41, 45
        }, new short[] {
            33, 34, 35, 4, 3, 35, 47, 51
        }, new short[] {
            34, 35, 36, 4, 3, 35, 43, 51
        }, new short[] {
            35, 34, 35, 4, 3, 35, 43, 51
        }, new short[] {
            36, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            37, 34, 36, 4, 3, 35, 39, 43
        }, new short[] {
            38, 38, 39, 4, 3, 39, 43, 51
        }, new short[] {
            39, 41, 42, 4, 3, 27, 31, 47
        }, new short[] {
            40, 42, 43, 4, 3, 27, 31, 40
        }, new short[] {
            41, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            42, 42, 43, 4, 2, 47, 40
        }, new short[] {
            43, 43, 44, 4, 3, 35, 40, 43
        }, new short[] {
            44, 44, 45, 4, 3, 40, 44, 52
        }, new short[] {
            45, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            46, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            47, 22, 25, 4, 2, 26, 50, -1
        }, new short[] {
            48, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            49, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            50, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            51, 31, 32, 4, 3, 34, 31, 39
        }, new short[] {
            52, 47, 49, 3, 3, 28, 32, 36
        }, new short[] {
            53, 5, 6, 3, 3, 33, 29, 37
        }, new short[] {
            54, 29, 31, 4, 3, 31, 35, 43
        }, new short[] {
            55, 13, 15, 3, 3, 33, 41, 49
        }, new short[] {
            56, 28, 29, 4, 3, 30, 39, 43
        }, new short[] {
            57, 11, 13, 3, 3, 37, 41, 45
        }, new short[] {
            58, 15, 17, 4, 3, 26, 41, 49
        }, new short[] {
            59, 29, 30, 4, 3, 34, 30, 43
        }, new short[] {
            60, 13, 15, 3, 3, 25, 37, 45
        }, new short[] {
            61, 14, 16, 3, 3, 29, 45, 49
        }, new short[] {
            62, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            63, 12, 14, 3, 3, 25, 41, 45
        }, new short[] {
            64, 19, 21, 4, 3, 34, 26, 45
        }, new short[] {
            65, 23, 25, 4, 3, 30, 46, 50
        }, new short[] {
            66, 29, 31, 4, 3, 26, 38, 42
        }, new short[] {
            67, 26, 28, 4, 3, 38, 46, 50
        }, new short[] {
            68, 23, 25, 4, 3, 26, 42, 50
        }, new short[] {
            69, 25, 27, 4, 3, 38, 30, 50
        }, new short[] {
            70, 25, 27, 4, 3, 30, 42, 46
        }, new short[] {
            71, 31, 33, 4, 3, 26, 38, 42
        }, new short[] {
            72, 25, 26, 4, 3, 34, 30, 42
        }, new short[] {
            73, 26, 27, 4, 3, 34, 42, 46
        }, new short[] {
            74, 28, 30, 4, 3, 34, 38, 42
        }, new short[] {
            75, 35, 36, 4, 3, 39, 47, 43
        }, new short[] {
            76, 39, 40, 4, 3, 35, 43, 51
        }, new short[] {
            77, 36, 37, 4, 3, 39, 47, 51
        }, new short[] {
            78, 41, 42, 4, 3, 35, 39, 51
        }, new short[] {
            79, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            80, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            81, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            82, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            83, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            84, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            85, 5, 7, 3, 3, 33, 25, 29
        }, new short[] {
            86, 6, 8, 3, 3, 33, 25, 29
        }, new short[] {
            87, 5, 7, 3, 3, 33, 25, 37
        }, new short[] {
            88, 6, 8, 3, 3, 33, 25, 37
        }, new short[] {
            89, 8, 10, 3, 3, 33, 37, 29
        }, new short[] {
            90, 9, 11, 3, 3, 33, 37, 29
        }, new short[] {
            91, 8, 10, 3, 3, 25, 29, 37
        }, new short[] {
            92, 9, 11, 3, 3, 25, 37, 41
        }, new short[] {
            93, 10, 11, 3, 3, 25, 37, 41
        }, new short[] {
            94, 11, 13, 3, 3, 25, 49, 37
        }, new short[] {
            95, 12, 14, 3, 3, 45, 49, 37
        }, new short[] {
            96, 13, 15, 3, 3, 45, 49, 37
        }, new short[] {
            97, 14, 15, 3, 3, 45, 49, 41
        }, new short[] {
            98, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            99, 31, 33, 4, 3, 34, 26, 38
        }, new short[] {
            100, 24, 25, 4, 3, 30, 34, 42
        }, new short[] {
            101, 25, 26, 4, 3, 46, 34, 42
        }, new short[] {
            102, 26, 27, 4, 3, 30, 46, 42
        }, new short[] {
            103, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            104, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            105, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            106, -1, -1, 0, 0, -1, -1, -1
        }, new short[] {
            107, 3, 4, 2, 2, 33, 29, -1
        }, new short[] {
            108, 3, 4, 2, 2, 33, 29, -1
        }, new short[] {
            109, 3, 4, 2, 2, 33, 29, -1
        }, new short[] {
            110, 30, 31, 4, 3, 30, 46, 42
        }, new short[] {
            111, 31, 32, 4, 3, 30, 46, 34
        }, new short[] {
            112, 32, 33, 4, 3, 30, 46, 34
        }, new short[] {
            113, 30, 31, 4, 3, 42, 46, 34
        }, new short[] {
            114, 31, 32, 4, 3, 42, 46, 34
        }, new short[] {
            115, 23, 25, 4, 3, 38, 30, 50
        }, new short[] {
            116, 24, 26, 4, 3, 38, 30, 50
        }, new short[] {
            117, 25, 27, 4, 3, 38, 46, 50
        }, new short[] {
            118, 24, 26, 4, 3, 38, 46, 50
        }, new short[] {
            119, 25, 27, 4, 3, 30, 46, 50
        }, new short[] {
            120, 26, 28, 4, 3, 30, 46, 38
        }, new short[] {
            121, 27, 28, 4, 3, 30, 46, 38
        }, new short[] {
            122, 7, 9, 3, 3, 25, 29, 37
        }, new short[] {
            123, 32, 33, 4, 3, 37, 35, 43
        }, new short[] {
            124, 33, 34, 4, 3, 37, 35, 43
        }, new short[] {
            125, 5, 6, 3, 2, 33, 29, -1
        }
    };
    /**
     * Set only by setScreenSize and zero until then.
     */
    private static short screenWidth;
    private static short screenHeight;
    private static Font font;
    /**
     * Created on the first nextRandom call, seeded with the current time in milliseconds.
     */
    private static Random random;
    /**
     * Null until loadTexts succeeds; each successful load replaces the whole array.
     */
    private static String texts[];
    /**
     * Latest error message and throwable text, written by logError.
     */
    private static String errorLog[] = {
        "", ""
    };

}
