package uz.netex.dbtables;

/**
 * An uploaded file (photo) and its stored file name.
 */
public class UzgpsFile {
    /**
     * Staff.photoId refers to this id, and fileName is what ends up in Staff.photoFilename.
     */
    private Long id = null;
    private String fileName = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
