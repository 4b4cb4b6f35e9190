/*
 * Holds one member's profile as public fields and keeps a lazily created shared instance for the
 * signed-in member. decodeFromJSON builds a separate, fresh object from a server JSON member,
 * reading each field from the key of the same name and falling back to 0 or the empty string.
 * setUser then copies every field of such an object into the shared instance, and releaseUserData
 * resets it by copying in a new default object. Because both overwrite fields in place, any
 * reference obtained from getInstance() sees the new values without fetching the instance again.
 */
package co.jp.bratedex.common;

import org.json.JSONObject;

/**
 * The signed-in member. Field names match the server's JSON keys, as in UserModel; the single
 * instance is filled at login and reset at logout.
 */
public class UserManager {

    /**
     * Assigned only inside getInstance, and only while still null, so once created it is never
     * replaced. releaseUserData empties its fields instead of dropping it, so references held
     * elsewhere keep pointing at the live object.
     */
    private static UserManager m_instance = null;

    /**
     * Each default equals the fallback that decodeFromJSON passes to optInt or optString, so new
     * UserManager() holds the same values as a decode of an empty JSON object.
     */
    public int f_member_id = 0;
    public String f_facebook_id = "";
    public String f_nickname = "";
    public String f_photo = "";
    public int f_photo_status = 0;
    public String f_birthday = "";
    public int f_gender = 0;
    public int f_country_id = 0;
    public int f_city_id = 0;
    public int f_height_id = 0;
    public int f_job_id = 0;
    public int f_holiday_id = 0;
    public int f_together_id = 0;
    public int f_smoke_id = 0;
    public int f_marriage_id = 0;
    public int f_will_marry_id = 0;
    public int f_salary_id = 0;
    public String f_regdate = "";
    public String f_introduce = "";
    public String f_tweet = "";
    /**
     * Not read from the JSON: decodeFromJSON derives it from f_birthday through Util.getAge, so it
     * stays 0 when the birthday is missing, empty or cannot be parsed.
     */
    public int f_age = 0;
    public String f_email = "";
    public String f_location = "";
    public String f_job = "";
    public String f_holiday = "";
    public String f_together = "";
    public String f_smoke = "";
    public String f_marriage = "";
    public String f_will_marry = "";
    public String f_salary = "";
    /**
     * ChatJobsTest waits for this to turn non-zero after sign-in before it touches chat, treating
     * 0 as not yet set.
     */
    public long quickbloxid = 0;
    public int f_verification = 0;
    public int f_premium = 0;
    public int f_membership = 0;
    public String f_nationality = "";
    public String f_birthplace = "";
    public String f_language = "";
    public String f_personality = "";
    public String f_body = "";
    public String f_blood = "";
    public String f_education = "";
    public String f_alcohol = "";
    public String f_brother = "";
    public String f_child = "";
    public String f_child_want = "";
    public String f_child_grow = "";
    public String f_meeting_hope = "";
    public String f_dating_cost = "";
    public String f_sociability = "";
    public int f_home_country_id = 0;
    public int f_home_city_id = 0;
    public int f_nationality_id = 0;
    public int f_body_id = 0;
    public int f_blood_id = 0;
    public int f_education_id = 0;
    public int f_alcohol_id = 0;
    public int f_brother_id = 0;
    public String f_language_id = "";
    public int f_child_id = 0;
    public int f_child_want_id = 0;
    public int f_child_grow_id = 0;
    public int f_meeting_hope_id = 0;
    public int f_dating_cost_id = 0;
    public int f_sociability_id = 0;
    public String f_hobbies = "";
    public String f_personality_id = "";
    public String f_logindate = "";
    public int f_like_count = 0;
    public int f_verify = 0;
    /**
     * decodeFromJSON never fills this field; it changes only through setUser or a direct
     * assignment, so a decoded object always carries the empty default.
     */
    public String f_password = "";
    /**
     * ChatJobsTest reads both counters from the shared instance. It expects f_my_like to fall by
     * one after a like from the pick-up list, and f_my_point to fall by three after a follow-up
     * like from the sent-likes list.
     */
    public int f_my_like = 0;
    public int f_my_point = 0;

    /**
     * Returns the same object on every call once it has been created. Nothing here locks, so
     * creation relies on the first call not overlapping another.
     */
    public static UserManager getInstance() {
        if (m_instance == null)
            m_instance = new UserManager();
        return m_instance;
    }

    /**
     * Returns a new object and leaves the singleton untouched; setUser can copy the result into
     * it. Every read goes through optInt or optString with a default, so a missing key yields 0 or
     * "" instead of throwing.
     */
    public static UserManager decodeFromJSON(JSONObject object) {
        UserManager user = new UserManager();
        user.f_member_id = object.optInt("f_member_id", 0);
        user.f_facebook_id = object.optString("f_facebook_id", "");
        user.f_nickname = object.optString("f_nickname", "");
        user.f_photo = object.optString("f_photo", "");
        user.f_photo_status = object.optInt("f_photo_status", 0);
        user.f_birthday = object.optString("f_birthday", "");
        user.f_gender = object.optInt("f_gender", 0);
        user.f_country_id = object.optInt("f_country_id", 0);
        user.f_city_id = object.optInt("f_city_id", 0);
        user.f_height_id = object.optInt("f_height_id", 0);
        user.f_job_id = object.optInt("f_job_id", 0);
        user.f_holiday_id = object.optInt("f_holiday_id", 0);
        user.f_together_id = object.optInt("f_together_id", 0);
        user.f_smoke_id = object.optInt("f_smoke_id", 0);
        user.f_marriage_id = object.optInt("f_marriage_id", 0);
        user.f_will_marry_id = object.optInt("f_will_marry_id", 0);
        user.f_salary_id = object.optInt("f_salary_id", 0);
        user.f_regdate = object.optString("f_regdate", "");
        user.f_introduce = object.optString("f_introduce", "");
        user.f_tweet = object.optString("f_tweet", "");
        user.f_location = object.optString("f_location", "");
        user.f_job = object.optString("f_job", "");
        user.f_holiday = object.optString("f_holiday", "");
        user.f_together = object.optString("f_together", "");
        user.f_smoke = object.optString("f_smoke", "");
        user.f_marriage = object.optString("f_marriage", "");
        user.f_will_marry = object.optString("f_will_marry", "");
        user.f_salary = object.optString("f_salary", "");
        user.f_email = object.optString("f_email", "");
        user.quickbloxid = object.optInt("quickbloxid", 0);
        user.f_verification = object.optInt("f_verification", 0);
        user.f_premium = object.optInt("f_premium", 0);
        user.f_membership = object.optInt("f_membership", 0);
        user.f_nationality = object.optString("f_nationality", "");
        user.f_birthplace = object.optString("f_birthplace", "");
        user.f_language = object.optString("f_language", "");
        user.f_personality = object.optString("f_personality", "");
        user.f_body = object.optString("f_body", "");
        user.f_blood = object.optString("f_blood", "");
        user.f_education = object.optString("f_education", "");
        user.f_alcohol = object.optString("f_alcohol", "");
        user.f_brother = object.optString("f_brother", "");
        user.f_child = object.optString("f_child", "");
        user.f_child_want = object.optString("f_child_want", "");
        user.f_child_grow = object.optString("f_child_grow", "");
        user.f_meeting_hope = object.optString("f_meeting_hope", "");
        user.f_dating_cost = object.optString("f_dating_cost", "");
        user.f_sociability = object.optString("f_sociability", "");
        user.f_home_country_id = object.optInt("f_home_country_id", 0);
        user.f_home_city_id = object.optInt("f_home_city_id", 0);
        user.f_nationality_id = object.optInt("f_nationality_id", 0);
        user.f_body_id = object.optInt("f_body_id", 0);
        user.f_blood_id = object.optInt("f_blood_id", 0);
        user.f_education_id = object.optInt("f_education_id", 0);
        user.f_alcohol_id = object.optInt("f_alcohol_id", 0);
        user.f_brother_id = object.optInt("f_brother_id", 0);
        user.f_language_id = object.optString("f_language_id", "");
        user.f_child_id = object.optInt("f_child_id", 0);
        user.f_child_want_id = object.optInt("f_child_want_id", 0);
        user.f_child_grow_id = object.optInt("f_child_grow_id", 0);
        user.f_meeting_hope_id = object.optInt("f_meeting_hope_id", 0);
        user.f_dating_cost_id = object.optInt("f_dating_cost_id", 0);
        user.f_sociability_id = object.optInt("f_sociability_id", 0);
        user.f_hobbies = object.optString("f_hobbies", "");
        user.f_personality_id = object.optString("f_personality_id", "");
        user.f_logindate = object.optString("f_logindate", "");
        user.f_like_count = object.optInt("f_like_count", 0);
        // The age is computed only after f_birthday has been read, and only when it is non-empty.
        // Example: with a birthday in April and a current date in March of the year 34 later,
        // getAge returns 34 - 1 = 33.
        if (!user.f_birthday.isEmpty()) {
            user.f_age = Util.getAge(user.f_birthday);
        }
        user.f_verify = object.optInt("f_verify", 0);
        user.f_my_like = object.optInt("f_my_like", 0);
        user.f_my_point = object.optInt("f_my_point", 0);
        return user;
    }

    /**
     * Copies every field, f_age and f_password included, into this object one by one. The argument
     * itself is not kept, so later changes to it do not reach this object. A null argument throws
     * NullPointerException at the first read.
     */
    public void setUser(UserManager user) {
        f_member_id = user.f_member_id;
        f_facebook_id = user.f_facebook_id;
        f_nickname = user.f_nickname;
        f_photo = user.f_photo;
        f_photo_status = user.f_photo_status;
        f_birthday = user.f_birthday;
        f_gender = user.f_gender;
        f_country_id = user.f_country_id;
        f_city_id = user.f_city_id;
        f_height_id = user.f_height_id;
        f_job_id = user.f_job_id;
        f_holiday_id = user.f_holiday_id;
        f_together_id = user.f_together_id;
        f_smoke_id = user.f_smoke_id;
        f_marriage_id = user.f_marriage_id;
        f_will_marry_id = user.f_will_marry_id;
        f_salary_id = user.f_salary_id;
        f_regdate = user.f_regdate;
        f_introduce = user.f_introduce;
        f_tweet = user.f_tweet;
        f_age = user.f_age;
        f_email = user.f_email;
        f_location = user.f_location;
        f_job = user.f_job;
        f_holiday = user.f_holiday;
        f_together = user.f_together;
        f_smoke = user.f_smoke;
        f_marriage = user.f_marriage;
        f_will_marry = user.f_will_marry;
        f_salary = user.f_salary;
        quickbloxid = user.quickbloxid;
        f_verification = user.f_verification;
        f_premium = user.f_premium;
        f_membership = user.f_membership;
        f_nationality = user.f_nationality;
        f_birthplace = user.f_birthplace;
        f_language = user.f_language;
        f_personality = user.f_personality;
        f_body = user.f_body;
        f_blood = user.f_blood;
        f_education = user.f_education;
        f_alcohol = user.f_alcohol;
        f_brother = user.f_brother;
        f_child = user.f_child;
        f_child_want = user.f_child_want;
        f_child_grow = user.f_child_grow;
        f_meeting_hope = user.f_meeting_hope;
        f_dating_cost = user.f_dating_cost;
        f_sociability = user.f_sociability;
        f_home_country_id = user.f_home_country_id;
        f_home_city_id = user.f_home_city_id;
        f_nationality_id = user.f_nationality_id;
        f_body_id = user.f_body_id;
        f_blood_id = user.f_blood_id;
        f_education_id = user.f_education_id;
        f_alcohol_id = user.f_alcohol_id;
        f_brother_id = user.f_brother_id;
        f_language_id = user.f_language_id;
        f_child_id = user.f_child_id;
        f_child_want_id = user.f_child_want_id;
        f_child_grow_id = user.f_child_grow_id;
        f_meeting_hope_id = user.f_meeting_hope_id;
        f_dating_cost_id = user.f_dating_cost_id;
        f_sociability_id = user.f_sociability_id;
        f_hobbies = user.f_hobbies;
        f_personality_id = user.f_personality_id;
        f_logindate = user.f_logindate;
        f_like_count = user.f_like_count;
        f_verify = user.f_verify;
        f_password = user.f_password;
        f_my_like = user.f_my_like;
        f_my_point = user.f_my_point;
    }

    /**
     * Resets every field, f_password and f_age included, to its declared default by copying from a
     * fresh object. The same instance stays in place, so code holding getInstance() sees the
     * reset.
     */
    public void releaseUserData() {
        setUser(new UserManager());
    }
}
