package cn.prisator.baby.event;

/**
 * Asks UpdateService to download the APK at fileUrl.
 */
public class UpdateEvent {
    private final String fileUrl;

    public UpdateEvent(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
