/*
 * Maps each File to its name, the last path component, through getName.
 */
package unnamed;

import java.io.File;
import java.util.function.Function;

public final class FileNameFunction implements Function {
    @Override
    public final Object apply(Object file) {
        return ((File) file).getName();
    }
}
