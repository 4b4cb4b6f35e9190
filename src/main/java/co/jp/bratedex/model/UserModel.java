/*
 * Holds one member's profile as public fields and builds it either from a JSON object or from the
 * fields of a UserManager. Many attributes come as a pair: an int field ending in _id and a String
 * field with the same stem, such as f_job_id and f_job. Both fields of a pair are stored side by
 * side and never checked against each other. decodeFromJSON works out f_age from f_birthday, while
 * init copies every value it takes straight across. Every field starts at 0 or the empty string,
 * so any field a factory does not assign keeps that default.
 */
package co.jp.bratedex.model;

import co.jp.bratedex.common.UserManager;
import co.jp.bratedex.common.Util;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Every field is public and mutable, so callers read and write them directly, with no getters and
 * no validation.
 */
public class UserModel implements Serializable {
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
     * This has no JSON key of its own: decodeFromJSON computes it from f_birthday through
     * Util.getAge, and init copies it from UserManager. It stays 0 when the birthday string is
     * empty.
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
    public long quickbloxid = 0;
    public int f_verification = 0;
    public int f_premium = 0;
    public int f_membership = 0;
    public int f_like_status = 0;
    public String f_message = "";
    public String f_actdate = "";
    /**
     * Neither factory in this class assigns this field, so it stays 0 until a caller sets it.
     */
    public int f_favorite = 0;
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
    /**
     * Unlike most of the _id fields, this one is a String and is read with optString, so its
     * content is kept as text and never parsed to an int.
     */
    public String f_language_id = "";
    public int f_child_id = 0;
    public int f_child_want_id = 0;
    public int f_child_grow_id = 0;
    public int f_meeting_hope_id = 0;
    public int f_dating_cost_id = 0;
    public int f_sociability_id = 0;
    public String f_hobbies = "";
    /**
     * Also a String and read with optString, like f_language_id.
     */
    public String f_personality_id = "";
    public String f_logindate = "";
    public int f_like_count = 0;

    /**
     * Reads each field under its own key. optInt and optString return the given default when a key
     * is missing, so a partial object still yields a complete model. optInt also accepts numeric
     * strings and falls back to 0 for anything it cannot convert: {"f_member_id":"42"} gives 42,
     * and {"f_gender":"x"} gives 0. optString turns a non-string value into its text, so a number
     * 5 under f_email becomes "5".
     */
    public static UserModel decodeFromJSON(JSONObject object) {
        UserModel userModel = new UserModel();
        userModel.f_member_id = object.optInt("f_member_id", 0);
        userModel.f_facebook_id = object.optString("f_facebook_id", "");
        userModel.f_nickname = object.optString("f_nickname", "");
        userModel.f_photo = object.optString("f_photo", "");
        userModel.f_photo_status = object.optInt("f_photo_status", 0);
        userModel.f_birthday = object.optString("f_birthday", "");
        userModel.f_gender = object.optInt("f_gender", 0);
        userModel.f_country_id = object.optInt("f_country_id", 0);
        userModel.f_city_id = object.optInt("f_city_id", 0);
        userModel.f_height_id = object.optInt("f_height_id", 0);
        userModel.f_job_id = object.optInt("f_job_id", 0);
        userModel.f_holiday_id = object.optInt("f_holiday_id", 0);
        userModel.f_together_id = object.optInt("f_together_id", 0);
        userModel.f_smoke_id = object.optInt("f_smoke_id", 0);
        userModel.f_marriage_id = object.optInt("f_marriage_id", 0);
        userModel.f_will_marry_id = object.optInt("f_will_marry_id", 0);
        userModel.f_salary_id = object.optInt("f_salary_id", 0);
        userModel.f_regdate = object.optString("f_regdate", "");
        userModel.f_introduce = object.optString("f_introduce", "");
        userModel.f_tweet = object.optString("f_tweet", "");
        userModel.f_location = object.optString("f_location", "");
        userModel.f_job = object.optString("f_job", "");
        userModel.f_holiday = object.optString("f_holiday", "");
        userModel.f_together = object.optString("f_together", "");
        userModel.f_smoke = object.optString("f_smoke", "");
        userModel.f_marriage = object.optString("f_marriage", "");
        userModel.f_will_marry = object.optString("f_will_marry", "");
        userModel.f_salary = object.optString("f_salary", "");
        userModel.f_email = object.optString("f_email", "");
        userModel.quickbloxid = object.optInt("quickbloxid", 0);
        userModel.f_verification = object.optInt("f_verification", 0);
        userModel.f_premium = object.optInt("f_premium", 0);
        userModel.f_membership = object.optInt("f_membership", 0);
        userModel.f_like_status = object.optInt("f_like_status", 0);
        userModel.f_message = object.optString("f_message", "");
        userModel.f_actdate = object.optString("f_actdate", "");
        // This step must stay after f_birthday is assigned above, or it would always see the empty
        // default. With an empty or absent birthday, Util.getAge is not called and f_age keeps 0.
        if (!userModel.f_birthday.isEmpty()) {
            userModel.f_age = Util.getAge(userModel.f_birthday);
        }
        userModel.f_nationality = object.optString("f_nationality", "");
        userModel.f_birthplace = object.optString("f_birthplace", "");
        userModel.f_language = object.optString("f_language", "");
        userModel.f_personality = object.optString("f_personality", "");
        userModel.f_body = object.optString("f_body", "");
        userModel.f_blood = object.optString("f_blood", "");
        userModel.f_education = object.optString("f_education", "");
        userModel.f_alcohol = object.optString("f_alcohol", "");
        userModel.f_brother = object.optString("f_brother", "");
        userModel.f_child = object.optString("f_child", "");
        userModel.f_child_want = object.optString("f_child_want", "");
        userModel.f_child_grow = object.optString("f_child_grow", "");
        userModel.f_meeting_hope = object.optString("f_meeting_hope", "");
        userModel.f_dating_cost = object.optString("f_dating_cost", "");
        userModel.f_sociability = object.optString("f_sociability", "");
        userModel.f_home_country_id = object.optInt("f_home_country_id", 0);
        userModel.f_home_city_id = object.optInt("f_home_city_id", 0);
        userModel.f_nationality_id = object.optInt("f_nationality_id", 0);
        userModel.f_body_id = object.optInt("f_body_id", 0);
        userModel.f_blood_id = object.optInt("f_blood_id", 0);
        userModel.f_education_id = object.optInt("f_education_id", 0);
        userModel.f_alcohol_id = object.optInt("f_alcohol_id", 0);
        userModel.f_brother_id = object.optInt("f_brother_id", 0);
        userModel.f_language_id = object.optString("f_language_id", "");
        userModel.f_child_id = object.optInt("f_child_id", 0);
        userModel.f_child_want_id = object.optInt("f_child_want_id", 0);
        userModel.f_child_grow_id = object.optInt("f_child_grow_id", 0);
        userModel.f_meeting_hope_id = object.optInt("f_meeting_hope_id", 0);
        userModel.f_dating_cost_id = object.optInt("f_dating_cost_id", 0);
        userModel.f_sociability_id = object.optInt("f_sociability_id", 0);
        userModel.f_hobbies = object.optString("f_hobbies", "");
        userModel.f_personality_id = object.optString("f_personality_id", "");
        userModel.f_logindate = object.optString("f_logindate", "");
        // No key is read for f_favorite, so every decoded model leaves it at 0.
        userModel.f_like_count = object.optInt("f_like_count", 0);
        return userModel;
    }

    /**
     * Builds a model for the member held in the given UserManager by copying its fields one to
     * one. There is no defaulting or conversion, so each value, including any null the source
     * holds, passes through unchanged. f_age is taken as stored and not recomputed from
     * f_birthday, so the two agree only as far as they already do in UserManager. A null
     * userManager throws NullPointerException on the first field read.
     */
    public static UserModel init(UserManager userManager)
    {
        UserModel userModel = new UserModel();
        userModel.f_member_id = userManager.f_member_id;
        userModel.f_facebook_id = userManager.f_facebook_id;
        userModel.f_nickname = userManager.f_nickname;
        userModel.f_photo = userManager.f_photo;
        userModel.f_photo_status = userManager.f_photo_status;
        userModel.f_birthday = userManager.f_birthday;
        userModel.f_gender = userManager.f_gender;
        userModel.f_country_id = userManager.f_country_id;
        userModel.f_city_id = userManager.f_city_id;
        userModel.f_height_id = userManager.f_height_id;
        userModel.f_job_id = userManager.f_job_id;
        userModel.f_holiday_id = userManager.f_holiday_id;
        userModel.f_together_id = userManager.f_together_id;
        userModel.f_smoke_id = userManager.f_smoke_id;
        userModel.f_marriage_id = userManager.f_marriage_id;
        userModel.f_will_marry_id = userManager.f_will_marry_id;
        userModel.f_salary_id = userManager.f_salary_id;
        userModel.f_regdate = userManager.f_regdate;
        userModel.f_introduce = userManager.f_introduce;
        userModel.f_tweet = userManager.f_tweet;
        userModel.f_location = userManager.f_location;
        userModel.f_job = userManager.f_job;
        userModel.f_holiday = userManager.f_holiday;
        userModel.f_together = userManager.f_together;
        userModel.f_smoke  = userManager.f_smoke ;
        userModel.f_marriage = userManager.f_marriage;
        userModel.f_will_marry = userManager.f_will_marry;
        userModel.f_salary = userManager.f_salary;
        userModel.f_age = userManager.f_age;
        userModel.f_email = userManager.f_email;
        userModel.quickbloxid = userManager.quickbloxid;
        userModel.f_verification = userManager.f_verification;
        userModel.f_premium = userManager.f_premium;
        userModel.f_membership = userManager.f_membership;
        // These three fields are reset, not copied. The result therefore carries no like status,
        // message or activity date, whatever the source held.
        userModel.f_like_status = 0;
        userModel.f_message = "";
        userModel.f_actdate = "";
        userModel.f_nationality = userManager.f_nationality;
        userModel.f_birthplace = userManager.f_birthplace;
        userModel.f_language = userManager.f_language;
        userModel.f_personality = userManager.f_personality;
        userModel.f_body = userManager.f_body;
        userModel.f_blood = userManager.f_blood;
        userModel.f_education = userManager.f_education;
        userModel.f_alcohol = userManager.f_alcohol;
        userModel.f_brother = userManager.f_brother;
        userModel.f_child = userManager.f_child;
        userModel.f_child_want = userManager.f_child_want;
        userModel.f_child_grow = userManager.f_child_grow;
        userModel.f_meeting_hope = userManager.f_meeting_hope;
        userModel.f_dating_cost = userManager.f_dating_cost;
        userModel.f_sociability = userManager.f_sociability;
        userModel.f_home_country_id = userManager.f_home_country_id;
        userModel.f_home_city_id = userManager.f_home_city_id;
        userModel.f_nationality_id = userManager.f_nationality_id;
        userModel.f_body_id = userManager.f_body_id;
        userModel.f_blood_id = userManager.f_blood_id;
        userModel.f_education_id = userManager.f_education_id;
        userModel.f_alcohol_id = userManager.f_alcohol_id;
        userModel.f_brother_id = userManager.f_brother_id;
        userModel.f_language_id = userManager.f_language_id;
        userModel.f_child_id = userManager.f_child_id;
        userModel.f_child_want_id = userManager.f_child_want_id;
        userModel.f_child_grow_id = userManager.f_child_grow_id;
        userModel.f_meeting_hope_id = userManager.f_meeting_hope_id;
        userModel.f_dating_cost_id = userManager.f_dating_cost_id;
        userModel.f_sociability_id = userManager.f_sociability_id;
        userModel.f_hobbies = userManager.f_hobbies;
        userModel.f_personality_id = userManager.f_personality_id;
        userModel.f_logindate = userManager.f_logindate;
        // As in decodeFromJSON, f_favorite is left unassigned, so it is 0 in every model this
        // method returns.
        userModel.f_like_count = userManager.f_like_count;
        return userModel;
    }
}
