/*
 * Serializable holder for a user's id, username, avatar and points; only id and points have
 * setters, while username and avatar have only getters.
 */
package app.dorvalia.models;

import java.io.Serializable;

public class NotificationUser implements Serializable {
    String id;
    String username;
    String avatar;
    Integer points;

    public void setId(String id) {
        this.id = id;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getId() {
        return id;
    }

    public Integer getPoints() {
        return points;
    }

    public String getAvatar(){
        return avatar;
    }

    public String getUsername(){
        return username;
    }
}
