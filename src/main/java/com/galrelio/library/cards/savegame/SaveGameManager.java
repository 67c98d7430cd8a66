/*
 * Stores one game object in the app's private internal storage with Java serialization, and can
 * check for it, read it back or delete it. Each of these operations has an overload that falls
 * back to SAVE_FILE_NAME. Errors never reach the caller: saving prints a stack trace, loading
 * returns null, the check returns false and clearing stays silent. Two static helpers turn a
 * two-character card code into the rank and suit constants of Card.
 */
package com.galrelio.library.cards.savegame;

import android.content.Context;

import com.galrelio.library.cards.Card;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveGameManager {
    /**
     * This is the default name used by every overload that takes no file name. It is a non-final
     * public static, so assigning it changes which file all of those overloads use.
     */
    public static String SAVE_FILE_NAME = "SAVED_GAME";

    /**
     * MODE_PRIVATE overwrites rather than appends, so each save replaces the earlier file of that
     * name. Any exception, such as a non-serializable object graph, is printed and swallowed.
     */
    public static void saveGame(Context context, Object savedGame, String saveGameFile) {
        ObjectOutputStream out = null;

        // Save current file
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(saveGameFile, Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(savedGame);
            // Flushing moves the buffered object bytes into fos before sync asks the system to
            // commit them to disk. Syncing first would commit without the data.
            out.flush();
            fos.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the fos beneath it. fos is closed on its own
            // only when the object stream was never created.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void saveGame(Context context, Object savedGame) {
        saveGame(context, savedGame, SAVE_FILE_NAME);
    }

    /**
     * This returns true only if the file can be opened. Its contents are not checked, so a true
     * result does not ensure that getSavedGame returns non-null.
     */
    public static boolean hasSavedGame(Context context, String saveGameFile) {
        boolean result = true;
        try {
            FileInputStream fis = context.getApplicationContext().openFileInput(saveGameFile);
            fis.close();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean hasSavedGame(Context context) {
        return hasSavedGame(context, SAVE_FILE_NAME);
    }

    /**
     * This returns null when the file is missing, unreadable or holds a class that cannot be
     * resolved. Callers must handle null and cast the result.
     */
    public static Object getSavedGame(Context context, String saveGameFile) {
        Object result = null;
        ObjectInputStream is = null;
        FileInputStream fis = null;
        try {
            fis = context.getApplicationContext().openFileInput(saveGameFile);
            is = new ObjectInputStream(fis);
            result = is.readObject();
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
        return result;
    }

    public static Object getSavedGame(Context context) {
        return getSavedGame(context, SAVE_FILE_NAME);
    }

    /**
     * The file is removed from the same files directory that openFileOutput writes to. Deleting a
     * file that does not exist does nothing, and the result of delete is ignored.
     */
    public static void clearSavedGame(Context context, String saveGameFile) {
        try {
            File dir = context.getApplicationContext().getFilesDir();
            File file = new File(dir, saveGameFile);
            file.delete();
        } catch (Exception ignored) {
        }
    }

    public static void clearSavedGame(Context context) {
        clearSavedGame(context, SAVE_FILE_NAME);
    }

    // The first character of the code encodes the rank; '0' marks a joker
    public static int decodeRank(String code) {
        int result = 0;
        // An empty code, or a first character not listed below such as lowercase 'a', leaves 0.
        // For example, "TC" gives Card.TEN.
        if (code.length() > 0) {
            switch (code.charAt(0)) {
                case 'A':
                    result = Card.ACE;
                    break;
                case 'K':
                    result = Card.KING;
                    break;
                case 'Q':
                    result = Card.QUEEN;
                    break;
                case 'J':
                    result = Card.JACK;
                    break;
                case 'T':
                    result = Card.TEN;
                    break;
                case '9':
                    result = Card.NINE;
                    break;
                case '8':
                    result = Card.EIGHT;
                    break;
                case '7':
                    result = Card.SEVEN;
                    break;
                case '6':
                    result = Card.SIX;
                    break;
                case '5':
                    result = Card.FIVE;
                    break;
                case '4':
                    result = Card.FOUR;
                    break;
                case '3':
                    result = Card.THREE;
                    break;
                case '2':
                    result = Card.TWO;
                    break;
                case '0':
                    result = Card.JOKER;
                    break;
            }
        }
        return result;
    }

    // The second character of the code encodes the suit, independent of the rank
    public static int decodeSuit(int rank, String code) {
        int result = Card.CLUB;
        // The code needs at least two characters, or charAt throws. 'P' keeps the initial CLUB,
        // and any unlisted character gives BACK; for example, "QO" gives DIAMOND and "01" gives
        // JOKER_ONE.
        switch (code.charAt(1)) {
            case '1':
                result = Card.JOKER_ONE;
                break;
            case '2':
                result = Card.JOKER_TWO;
                break;
            case 'P':
                break;
            case 'O':
                result = Card.DIAMOND;
                break;
            case 'E':
                result = Card.SPADE;
                break;
            case 'C':
                result = Card.HEART;
                break;
            default:
                result = Card.BACK;
                break;
        }
        return result;
    }
}
