/*
 * Tests the file helpers inside a fresh TemporaryFolder for each test. copyFile must build missing
 * parent folders and report failure by returning false, and deleteFile must remove nested trees.
 * readBytes must return null for anything that is not a readable file. StreamUtils.writeToFile
 * must write only the requested slice of an array.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Copying reports success by its result and creates the target's folders; deleting removes a
 * whole folder tree; reading gives the bytes, or null for a missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so no test sees files
     * left by another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * try-with-resources closes the stream before returning, so the whole content is on disk
     * before FileUtils reads it.
     */
    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Test
    public void copyFileCreatesFoldersAndReportsTheResult() throws IOException {
        File src = temp.newFile("src.bin");
        write(src, new byte[]{1, 2, 3});
        // Neither a nor b exists yet, so a successful copy proves that copyFile creates the
        // target's parent folders.
        File dst = new File(temp.getRoot(), "a/b/dst.bin");

        assertTrue(FileUtils.copyFile(src, dst));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(dst));

        File missing = new File(temp.getRoot(), "missing.bin");
        File other = new File(temp.getRoot(), "other.bin");
        // A missing source gives false, and the next assertion checks that no empty target file is
        // left behind.
        assertFalse(FileUtils.copyFile(missing, other));
        assertFalse(other.exists());
        // A directory as the source also fails instead of being copied.
        assertFalse(FileUtils.copyFile(temp.getRoot(), other));
    }

    @Test
    public void deleteFileRemovesAWholeTree() throws IOException {
        File dir = temp.newFolder("work");
        File sub = new File(dir, "id1");
        assertTrue(sub.mkdirs());
        write(new File(sub, "png"), new byte[]{9});
        write(new File(dir, "conf"), new byte[]{8});

        // dir holds a subfolder with a file and also a file of its own, so only a recursive delete
        // can remove it.
        FileUtils.deleteFile(dir);
        assertFalse(dir.exists());

        // Deleting a folder that is already gone, and calling deleteDir with null, must both
        // return quietly; an exception here fails the test.
        FileUtils.deleteFile(dir);
        FileUtils.deleteDir(null);
    }

    @Test
    public void readBytesOfAMissingFileIsNull() {
        assertNull(FileUtils.readBytes(new File(temp.getRoot(), "none")));
        // A directory gives null in the same way as a missing file does.
        assertNull(FileUtils.readBytes(temp.getRoot()));
    }

    @Test
    public void writeToFileReplacesTheFileWithTheGivenRange() throws IOException {
        File file = new File(temp.getRoot(), "cache/img.png");
        // An offset of 1 and a length of 3 applied to {0, 1, 2, 3, 4} select {1, 2, 3}. The cache
        // folder does not exist yet, so the write must also create it.
        assertTrue(StreamUtils.writeToFile(new byte[]{0, 1, 2, 3, 4}, 1, 3, file));
        assertArrayEquals(new byte[]{1, 2, 3}, FileUtils.readBytes(file));
    }
}
