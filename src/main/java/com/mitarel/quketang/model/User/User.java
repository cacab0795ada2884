/*
 * Serializable user profile that can derive an Author copy of itself and can tell from its roles
 * whether it is a plain student.
 */
package com.mitarel.quketang.model.User;

import java.io.Serializable;
import java.util.Map;

public class User implements Serializable {
    public int id, finishedChallengesCount, learningCoursesCount, grade,vip, gotMedalsCount;
    public String uri, name, type, title, nickname, truename, smallAvatar, mediumAvatar, largeAvatar, avatar, about, signature,
            gender, createdTime, age, city, varcharField1, varcharField2, varcharField3, point, newNotificationNum, newMessageNum;
    public UserRole[] roles;
    private Author author;
    public Map<Integer, String> grades;
    public long birthday;

    /**
     * Builds a fresh Author on every call, copying eight profile fields, and overwrites the cached
     * author field; following is not copied and stays 0.
     */
    public Author getAuthor() {
        author = new Author();
        author.title = this.title;
        author.truename = this.truename;
        author.name = this.name;
        author.id = this.id;
        author.avatar = this.avatar;
        author.city = this.city;
        author.age = this.age;
        author.nickname = this.nickname;

        return author;
    }
    /**
     * True only when roles holds at most one entry and that entry is ROLE_USER, so {ROLE_USER}
     * gives true while {ROLE_USER, ROLE_TEACHER} or an empty array gives false.
     */
    public boolean isStudent(){
        boolean student=false;
        if(this.roles.length<=1){
            for(UserRole role:this.roles) {
                if (role== UserRole.ROLE_USER) {
                    student = true;
                    break;
                }
            }
        }
        return student;
    }
}
