/*
 * Maps a file to an Optional snapshot by reading its text and parsing it as JSON. If reading or
 * parsing fails, it logs a warning and returns an empty Optional.
 */
package unnamed;

import android.util.JsonReader;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Optional;
import java.util.function.Function;

public final class ProfilingFileReader implements Function {
   @Override
   public Object apply(Object obj) {
      File file = (File)obj;

      try {
         String contents = ProfilingStore.readFile(file);
         ProfileSnapshot snapshot;
         try (JsonReader reader = new JsonReader(new StringReader(contents))) {
            snapshot = ProfileJsonParser.parse(reader);
         } catch (IllegalStateException e) {
            throw new IOException(e);
         }
         return Optional.of(snapshot);
      } catch (IOException e) {
         Log.w("FirebaseCrashlytics", "Unable to read the Profiling Manager file ", e);
         return Optional.empty();
      }
   }
}
