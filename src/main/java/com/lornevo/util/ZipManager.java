/*
 * Packs the direct children of a directory into a log.zip inside that same directory using zip4j,
 * with deflate at normal level and standard zip encryption whenever the password is non-empty.
 * doZip derives the password as the decimal text of a CRC32 checksum over a fixed literal, and
 * main prints that same checksum.
 */
package com.lornevo.util;

import java.io.File;
import java.util.zip.CRC32;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.lang3.StringUtils;

public class ZipManager {
    public static void main(String[] args) {
        CRC32 crc32 = new CRC32();
        crc32.update("groovy.zip".getBytes());
        long value = crc32.getValue();
        System.out.println(value);
    }


    /**
     * Returns the path of the archive it wrote; zip4j failures surface as ZipException.
     */
    public static String doZip(File file) throws ZipException {
        CRC32 crc32 = new CRC32();
        crc32.update("groovy.zip".getBytes());
        long value = crc32.getValue();
        String logPath = zip(file.getAbsolutePath(), file.getAbsolutePath(), true, String.valueOf(value));
        return logPath;
    }

    /**
     * 将目录下的文件和子目录压缩到 log.zip,密码非空时加密
     */
    private static String zip(String inputFilePath, String destinationPath, boolean keepFolderStructure, String passwd)
            throws ZipException {
        File inputFile = new File(inputFilePath);

        String destinationZipFilePath = buildDestinationZipFilePath(inputFile,
                destinationPath);

        File zipFile = new File(destinationZipFilePath);
        // An earlier archive is deleted first, because opening an existing zip with ZipFile would
        // add to it rather than replace it.
        if (zipFile.exists()) {
            zipFile.delete();
        }

        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // 压缩方式
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // 压缩级别
        if (!StringUtils.isEmpty(passwd)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD); // 加密方式
            parameters.setPassword(passwd.toCharArray());
        }
        ZipFile z4jZipFile = new ZipFile(destinationZipFilePath);

        // Subdirectories are added with their contents through addFolder, and plain files are
        // added at the archive root.
        File[] files = inputFile.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                z4jZipFile.addFolder(file, parameters);
            } else {
                z4jZipFile.addFile(file, parameters);
            }
        }
        return destinationZipFilePath;
    }

    /**
     * For a path not ending in a separator, the separator and "log.zip" are appended, e.g.
     * "/data/logs" becomes "/data/logs/log.zip".
     */
    private static String buildDestinationZipFilePath(File inputFile, String destinationParam) {
        if (destinationParam.endsWith(File.separator)) {
            destinationParam += "log.zip";
        }
        destinationParam = destinationParam + File.separator + "log.zip";
        return destinationParam;
    }

    private static void createDestDirectoryIfNecessary(String destinationPath) {
        File outputPathFileEntry = new File(destinationPath);
        if (destinationPath.endsWith(File.separator)) {
            outputPathFileEntry = new File(destinationPath);
        } else {
            destinationPath = destinationPath.substring(0, destinationPath.lastIndexOf(File.separator));
            outputPathFileEntry = new File(destinationPath);
        }
        if (!outputPathFileEntry.exists()) {
            outputPathFileEntry.mkdirs();
        }
    }
}
