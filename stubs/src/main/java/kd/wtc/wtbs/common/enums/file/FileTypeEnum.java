/* Stand-in for the platform's file types. */
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    ALLFILE("0"), REALFILE("1"), VCFILE("2");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
