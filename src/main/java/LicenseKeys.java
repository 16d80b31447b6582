/*
 * Keeps a random general key and an entered licence key in the record store "Lizenz", and checks
 * the licence key against a value computed from the general key. Every read or write opens the
 * store through open, which fills it if it is empty, and then closes it again.
 */
import java.util.Random;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keys kept in the record store: record 1 holds this installation's general key, record 2 the
 * licence key entered for it.
 */
public final class LicenseKeys {

    public static String generalKey() {
        return read(1);
    }

    public static void registerKey(String key) {
        try {
            RecordStore store = open();
            byte[] data = key.getBytes();
            // Record 2 is overwritten here. A RecordStoreException is swallowed, so the previous
            // key stays.
            store.setRecord(2, data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    public static boolean isRegistered() {
        String key = read(2);
        // The length check comes first, so licenseKey is not called while record 2 is empty.
        return key.length() > 0 && key.equals(licenseKey(read(1)));
    }

    /**
     * The licence key that belongs to a general key
     */
    private static String licenseKey(String generalKey) {
        // For example, general key 1 gives (48271 + 1103515245) % 2147483647 = 1103563516. General
        // keys stay below Integer.MAX_VALUE, so the product fits in a long.
        return String.valueOf((Long.parseLong(generalKey) * 48271L + 1103515245L) % 2147483647L);
    }

    private static RecordStore open() throws RecordStoreException {
        RecordStore store = RecordStore.openRecordStore("Lizenz", true);
        // In a new store the two addRecord calls get ids 1 and 2, which generalKey, read and
        // registerKey rely on.
        if (store.getNumRecords() == 0) {
            byte[] key = String.valueOf(new Random().nextInt(Integer.MAX_VALUE)).getBytes();
            store.addRecord(key, 0, key.length);
            store.addRecord(new byte[0], 0, 0);
        }
        return store;
    }

    private static String read(int id) {
        try {
            RecordStore store = open();
            byte[] data = store.getRecord(id);
            store.closeRecordStore();
            // A failed read and a null record both give the empty string.
            return data == null ? "" : new String(data);
        } catch (RecordStoreException e) {
            return "";
        }
    }
}
