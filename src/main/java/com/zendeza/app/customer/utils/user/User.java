/*
 * Profile fields for one chat contact; only name can be read back through a getter.
 */
package com.zendeza.app.customer.utils.user;

/**
 * 聊天对象的缓存资料，由 EntityUtil 保存
 */
public class User {
    private String userId;
    private String name;
    private String icon;
    private String type;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }
}
