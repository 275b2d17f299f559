/*
 * Parses raw key and record bytes into a PeerRecord, and orders two records by a signed int in the
 * Comparator style.
 */
package app.network;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.ParseException;

public interface RecordSelector {

    int compareRecords(PeerRecord a, PeerRecord b);

    PeerRecord parseRecord(byte[] key, byte[] record)
            throws IOException, GeneralSecurityException, ParseException;

}
