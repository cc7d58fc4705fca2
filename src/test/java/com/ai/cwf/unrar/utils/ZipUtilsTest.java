/*
 * Checks the archive helpers by building inputs in a temporary folder: a ZIP made with the JDK
 * writer, and a RAR assembled byte by byte. Each archive is unpacked into a folder that does not
 * exist yet and the entry is compared with the original bytes. A third test checks that a toast
 * reaches the main looper. storedRar lays out the archive blocks, and block prefixes each header
 * with its two-byte checksum.
 */
package com.ai.cwf.unrar.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ai.cwf.unrar.App;
import com.ai.cwf.unrar.ToastUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Any bytes will do: the tests only compare what comes out with what went in.
     */
    private final byte[] font = "not really a font".getBytes(StandardCharsets.UTF_8);

    @Test
    public void unpacksZip() throws Exception {
        File zip = tmp.newFile("f.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry sits in a subfolder, so unpacking must create "fonts" under a target
            // folder that was never made.
            out.putNextEntry(new ZipEntry("fonts/a.ttf"));
            out.write(font);
        }
        File dir = new File(tmp.getRoot(), "unzip");
        ZipUtils.UnZipFolder(zip.getPath(), dir.getPath());
        assertArrayEquals(font, Files.readAllBytes(new File(dir, "fonts/a.ttf").toPath()));
    }

    @Test
    public void unpacksStoredRar() throws Exception {
        File rar = tmp.newFile("f.rar");
        Files.write(rar.toPath(), storedRar("a.ttf", font));
        File dir = new File(tmp.getRoot(), "unrar");
        ZipUtils.UnRarFolder(rar.getPath(), dir.getPath());
        assertArrayEquals(font, Files.readAllBytes(new File(dir, "a.ttf").toPath()));
    }

    @Test
    public void toastShowsOnTheMainThread() {
        // App.init runs first so that ToastUtils has an application to show toasts from.
        App.init(RuntimeEnvironment.getApplication());
        ToastUtils.show("解压完成");
        // Runs whatever was posted to the main looper, so the toast exists before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("解压完成", ShadowToast.getTextOfLatestToast());
    }

    /** A RAR 4 archive: marker, main header, one file header with method 0x30 (store), the bytes, end block. */
    private static byte[] storedRar(String name, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00}, 0, 7);
        // The header buffer holds 11 bytes, but its size field says 13: block writes two CRC bytes
        // in front, and the size counts them.
        block(out, ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0));
        // The CRC of the stored bytes goes into the file header, so the unpacker can check the
        // data it copies out.
        CRC32 dataCrc = new CRC32();
        dataCrc.update(data);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // Same rule as the main header: 30 buffered bytes plus the name, declared as 32 plus the
        // name to cover the CRC prefix. For "a.ttf" that is 35 buffered and 37 declared.
        block(out, ByteBuffer.allocate(30 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + nameBytes.length))
                .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) dataCrc.getValue())
                .putInt(0x50210000).put((byte) 20).put((byte) 0x30).putShort((short) nameBytes.length)
                .putInt(0x20).put(nameBytes));
        // The data follows its header directly, unchanged, because the header's method byte marks
        // it as stored.
        out.write(data, 0, data.length);
        // The end block has 5 buffered bytes and declares 7, again counting the CRC prefix.
        block(out, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0x7B).putShort((short) 0x4000).putShort((short) 7));
        return out.toByteArray();
    }

    /** Writes a header preceded by its CRC: the low 16 bits of the CRC32 of the rest. */
    private static void block(ByteArrayOutputStream out, ByteBuffer header) {
        // header.array() returns the whole backing array. Every caller allocates exactly the size
        // it fills, so the CRC covers the header and nothing more.
        byte[] bytes = header.array();
        CRC32 crc = new CRC32();
        crc.update(bytes);
        // Writes the low 16 bits of the CRC low byte first, matching the little-endian order of
        // the other fields.
        out.write((int) crc.getValue() & 0xff);
        out.write((int) (crc.getValue() >> 8) & 0xff);
        out.write(bytes, 0, bytes.length);
    }
}
