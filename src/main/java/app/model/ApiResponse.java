/*
 * Gson-mapped API reply in which the data key nests a VideoDetails, while description, message,
 * responsecode and status arrive as plain strings. Implementing Serializable lets the whole reply,
 * nested details included, go through Java serialization.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable
{
    /**
     * VideoDetails must stay Serializable, or serializing a reply whose data is non-null throws
     * NotSerializableException.
     */
    @SerializedName("data")
    public VideoDetails data;

    @SerializedName("description")
    public String description;

    @SerializedName("message")
    public String message;

    /**
     * Kept as the raw string from the JSON; nothing in this class converts it to a number.
     */
    @SerializedName("responsecode")
    public String responsecode;

    @SerializedName("status")
    public String status;

    public VideoDetails getData() {
        return data;
    }

    public void setData(VideoDetails data) {
        this.data = data;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResponsecode() {
        return responsecode;
    }

    public void setResponsecode(String responsecode) {
        this.responsecode = responsecode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
