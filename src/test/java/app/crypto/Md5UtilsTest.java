package app.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Md5UtilsTest {

    // Requests are signed with the MD5 of their parts joined in order: 32 lower-case hex digits,
    // each byte two digits wide (a byte under 0x10 keeps its leading zero).
    @Test
    public void signsTheJoinedPartsAsZeroPaddedHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("a", "b", "c"));
        assertEquals(Md5Utils.md5("ab", "c", ""), Md5Utils.md5("a", "b", "c"));
        assertEquals("e2fc714c4727ee9395f324cd2e7f331f", Md5Utils.md5("a", "b", "c", "d"));
    }
}
