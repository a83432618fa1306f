// Stands in for the okhttputils library (com.lzy.okhttputils): a POST request, form fields or multipart with files.
package com.lzy.okhttputils.request;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Sends its params urlencoded; once a file is added, the body is multipart/form-data instead. */
public class PostRequest extends BaseRequest<PostRequest> {

    private final LinkedHashMap<String, List<FilePart>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest params(String key, File file) {
        return params(key, file, file == null ? null : file.getName());
    }

    /** Adds a file part under key, sent with fileName; several files may share one key. */
    public PostRequest params(String key, File file, String fileName) {
        if (key != null && file != null) {
            List<FilePart> parts = fileParams.get(key);
            if (parts == null) {
                parts = new ArrayList<>();
                fileParams.put(key, parts);
            }
            parts.add(new FilePart(file, fileName == null ? file.getName() : fileName));
        }
        return this;
    }

    @Override
    protected Request.Builder newRequestBuilder() {
        RequestBody body;
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : urlParams.entrySet()) {
                for (String value : e.getValue()) {
                    multipart.addFormDataPart(e.getKey(), value);
                }
            }
            for (Map.Entry<String, List<FilePart>> e : fileParams.entrySet()) {
                for (FilePart part : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(part.fileName);
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    multipart.addFormDataPart(e.getKey(), part.fileName, RequestBody.create(mediaType, part.file));
                }
            }
            body = multipart.build();
        }
        return new Request.Builder().url(url).post(body);
    }

    private static class FilePart {
        final File file;
        final String fileName;

        FilePart(File file, String fileName) {
            this.file = file;
            this.fileName = fileName;
        }
    }
}
