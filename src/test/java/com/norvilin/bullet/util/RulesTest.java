package com.norvilin.bullet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Base.BaseMath;
import com.norvilin.bullet.util.Encryption.Encryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: blank input counts as missing, progress of an empty total, the
 * shown percentage, and the QR code's encryption shared by every install.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void blankTextCountsAsMissing() {
        assertTrue(Base.isNull((String) null));
        assertTrue(Base.isNull(""));
        assertTrue(Base.isNull("   "));
        assertFalse(Base.isNull(" a "));
    }

    @Test
    public void percentageOfAnEmptyTotalIsZeroAndShownWithTwoDecimals() {
        assertEquals(0f, BaseMath.percentage(0, 0), 0f);
        assertEquals(50f, BaseMath.percentage(1, 2), 0f);
        assertEquals("5.00", BaseMath.roundWithTrailingZeros(5f, 2));
        assertEquals("33.33", BaseMath.roundWithTrailingZeros(100f / 3, 2));
    }

    @Test
    public void anotherInstallDecryptsTheCodeButNotForeignText() throws Exception {
        String line = "ftps://127.0.0.1<separator>2222<separator>user<separator>pass";
        String code = new Encryptor().encrypt(line);
        assertNotEquals(line, code);
        assertEquals(line, new Encryptor().decrypt(code));
        assertNull(new Encryptor().decrypt("ftps://127.0.0.1<separator>2222"));
        assertNull(new Encryptor().decrypt(code.substring(0, code.length() - 4) + "AAAA"));
    }
}
