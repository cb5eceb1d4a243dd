// Stand-in for the object-storage client (TOS): a bucket is a folder under the endpoint's local
// folder, and an object is a file at its key.
package jaldalix.optional.cloudgame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TosClient {
    private final File root;

    TosClient(File root) {
        this.root = root;
    }

    public PutObjectFromFileOutput putObjectFromFile(PutObjectFromFileInput input) {
        PutObjectInput object = input.getPutObjectInput();
        File target = new File(new File(root, object.getBucket()), object.getKey());
        try {
            Files.createDirectories(target.getParentFile().toPath());
            Files.copy(new File(input.getFilePath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new TosException("put object " + object.getKey() + " failed", e);
        }
        return new PutObjectFromFileOutput(object.getBucket() + "/" + object.getKey());
    }
}
