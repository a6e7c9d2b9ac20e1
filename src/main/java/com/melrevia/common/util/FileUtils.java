/*
 * Copies bundled assets to disk, deletes files and directory trees, tests whether a file exists,
 * and writes byte arrays (optionally gzip-compressed) under the storage root given by AppUtils.
 * The methods are independent of one another. The storage writer checks free space and prepares
 * the target before writing, and reports failures as SdcardException codes, while the other
 * methods print or swallow their errors.
 */
package com.melrevia.common.util;

import com.melrevia.common.CommonManager;
import com.melrevia.common.exception.SdcardException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtils {

    /**
     * Copies an asset from CommonManager.application's assets to outPath in 1 KB chunks; when the
     * file already exists and isCover is false, nothing happens.
     */
    public static void copyAsset(boolean isCover, String assetPath, String outPath) {
        File outFile = new File(outPath);
        if (isCover || (!isCover && !outFile.exists())) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = CommonManager.application.getAssets().open(assetPath);
                out = new FileOutputStream(outPath);
                int read;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, ending the loop; each chunk is written with
                // its real length, so a short last chunk is not padded.
                while ((read = in.read(buffer, 0, 1024)) >= 0) {
                    out.write(buffer, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * @param fullPathName 文件路径
     */
    public static boolean deleteFile(String fullPathName) {
        // Deletes a file or, recursively, a directory with its contents. Returns true only when a
        // plain file is deleted; a directory, a missing path, a null or empty path, or an
        // exception all give false.
        if (fullPathName == null || fullPathName.length() == 0) {
            return false;
        }
        try {
            File file = new File(fullPathName);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] childs = file.listFiles();
                    for (int i = 0; i < childs.length; i++) {
                        deleteFile(childs[i].getPath());
                    }
                    file.delete();
                }
                if (file.isFile()) {
                    return file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public static boolean fileExists(String filePath, String fileName) {
        boolean isExists = false;
        try {
            // The path is joined by plain concatenation, so filePath must end with a separator,
            // e.g. "/data/" + "a.txt"; any exception reads as not existing.
            File file = new File(filePath + fileName);
            if (file.exists()) {
                isExists = true;
            }
        } catch (Exception e) {
        }
        return isExists;
    }

    /**
     * @param data       byte
     * @param subPath    路径
     * @param fileName   文件名
     * @param zipped     是否压缩
     * @param isContinue 是否继续
     */
    public synchronized static void writeBytesToSdcard(byte[] data, String subPath, String fileName, boolean zipped, boolean isContinue)
            throws SdcardException {
        // Synchronized on the class, so concurrent writes through this method run one at a time;
        // the target is storage root + subPath + fileName with no separators added, so callers
        // must supply them.
        FileOutputStream fos = null;
        GZIPOutputStream gzipOS = null;
        try {
            String sdcardPath = AppUtils.getStoragePath();
            File dir = new File(sdcardPath + subPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            long avaliableSize = AppUtils.getAvailableSpace(sdcardPath);
            // The raw data length is compared even when zipping, and equality already counts as
            // full: with 100 bytes free, a 100-byte write throws FULL.
            if (avaliableSize <= data.length) {
                throw new SdcardException(SdcardException.FULL);
            }

            File file = new File(sdcardPath + subPath + fileName);
            // isContinue appends, creating the file if absent; otherwise any existing file is
            // deleted and recreated empty, so the write replaces its contents.
            if (isContinue) {
                if (!file.exists()) {
                    file.createNewFile();
                }
            } else {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            }

            if (file.exists() && file.canWrite()) {
                fos = new FileOutputStream(file, isContinue);
            } else {
                throw new SdcardException(SdcardException.NOT_WRITABLE);
            }

            if (zipped) {
                gzipOS = new GZIPOutputStream(fos);
                gzipOS.write(data);
                gzipOS.flush();
            } else {
                fos.write(data);
                fos.flush();
            }
        } catch (SdcardException e) {
            // SdcardException is rethrown unchanged so its code survives; every other exception
            // becomes OTHER without its cause.
            throw e;
        } catch (Exception e) {
            throw new SdcardException(SdcardException.OTHER);
        } finally {
            try {
                // The gzip stream is closed first so its trailer is written before the file stream
                // closes.
                if (gzipOS != null) {
                    gzipOS.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
