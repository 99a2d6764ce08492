/*
 * Stand-in for the JH file server (FileSV.UploadFile and FileManage/GetFile); not the real one. Files are kept in memory.
 * A file is uploaded in pieces: the first goes to UploadFile and the reply (a JSON string) names the file; each further
 * piece goes to UploadFile?fileUrl=<that name> and must start where the pieces so far end. GetFile?fileURL=<name> serves
 * the file once all of it has arrived.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileServer {

    private static class StoredFile {
        long size;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private final Map<String, StoredFile> files = new HashMap<>(); // by file name (the reply of UploadFile)

    FileServer(BackEnd backEnd) {
        backEnd.register("FileSV/UploadFile", this::uploadFile);
        backEnd.registerRaw("FileManage/GetFile", this::getFile);
    }

    // FileUploadDTO {FileDTO {StartPosition, FileSize, IsClient, FileDataFromPhone (Base64), UploadFileName}}
    // -> the file's name as a JSON string
    private synchronized String uploadFile(BackEnd.Request request) {
        JsonElement element = request.json().get("FileDTO");
        if (element == null || !element.isJsonObject()) {
            throw new IllegalArgumentException("no FileDTO");
        }
        JsonObject dto = element.getAsJsonObject();
        byte[] piece = Base64.getMimeDecoder().decode(dto.get("FileDataFromPhone").getAsString());
        long start = dto.get("StartPosition").getAsLong();
        String name = request.query("fileUrl");
        StoredFile file;
        if (name == null) {
            file = new StoredFile();
            file.size = dto.get("FileSize").getAsLong();
            name = "upload/" + UUID.randomUUID() + "/" + dto.get("UploadFileName").getAsString();
            files.put(name, file);
        } else {
            file = files.get(name);
            if (file == null) {
                throw new IllegalArgumentException("no file " + name);
            }
        }
        if (start != file.data.size() || start + piece.length > file.size) {
            throw new IllegalArgumentException("piece at " + start + " of " + piece.length + " bytes, file has "
                    + file.data.size() + " of " + file.size);
        }
        file.data.writeBytes(piece);
        return BackEnd.GSON.toJson(name);
    }

    // ?fileURL=<name> -> the bytes of a file uploaded whole; 404 otherwise
    private synchronized byte[] getFile(BackEnd.Request request) {
        StoredFile file = files.get(request.query("fileURL"));
        if (file == null || file.data.size() < file.size) {
            return null;
        }
        return file.data.toByteArray();
    }
}
