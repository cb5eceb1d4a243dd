// Stand-in for the object-storage client's put-from-file request.
package jaldalix.optional.cloudgame;

public class PutObjectFromFileInput {
    private PutObjectInput putObjectInput;
    private String filePath;

    public PutObjectFromFileInput setPutObjectInput(PutObjectInput putObjectInput) {
        this.putObjectInput = putObjectInput;
        return this;
    }

    public PutObjectFromFileInput setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public PutObjectInput getPutObjectInput() {
        return putObjectInput;
    }

    public String getFilePath() {
        return filePath;
    }
}
