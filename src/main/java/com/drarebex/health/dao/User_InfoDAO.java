/*
 * Declares the Context-taking operations on stored UserInfo entries: load all, load by id, load by
 * closeness to a weight, insert, update, delete by id and delete all.
 */
package com.drarebex.health.dao;

import android.content.Context;

import com.drarebex.health.entity.UserInfo;

import java.util.List;

public interface User_InfoDAO {

    /**
     * 返回的是所有用户信息
     * @param context
     * @return
     */
    public List<UserInfo> queryAll(Context context);

    public UserInfo queryById(Context context, int id);


    public List queryByNearWeight(Context context, float currentWeight, int diff);

    public void update(Context context, UserInfo user);

    public void insert(Context context, UserInfo user);
    public void deleteById(Context context, int id);

    public void deleteAll(Context context);
}
