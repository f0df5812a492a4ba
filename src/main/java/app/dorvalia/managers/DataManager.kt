/*
 * Keeps one SharedPreferencesStorage in a process-wide singleton and exposes typed read and write
 * calls through the companion. setApplication must run before either call, because both reach
 * storage through the lateinit field.
 */
package app.dorvalia.managers

import android.content.Context

import nokta.lib.storage.SharedPreferencesStorage

class DataManager private constructor(){

    /**
     * Stays unset until setApplication runs, so any read or write before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPreferencesStorage :SharedPreferencesStorage


    fun setApplication(context : Context){
        sharedPreferencesStorage=SharedPreferencesStorage(context)
    }

    companion object {
        @JvmField val instance = DataManager()
        fun getInstance(): DataManager = instance

        fun getStoredData(key:String,default:Any):Any{

            // The runtime type of default picks the getter. A default of any other type, such as a
            // Float, comes back unchanged without reading storage.
            var value=default
            if(value is Boolean){
                value=instance.sharedPreferencesStorage.getBoolean(key,value)

            }
            else if(value is Int){
                value=instance.sharedPreferencesStorage.getInt(key,value)
            }
            else if(value is String){
                value=instance.sharedPreferencesStorage.getString(key,value)
            }
            else if(value is Long){
                value=instance.sharedPreferencesStorage.getLong(key,value)
            }

            return value

        }

        /**
         * A value whose type is not Boolean, Int, String or Long is dropped without being saved or
         * reported.
         */
        fun storeData(key:String,value:Any){
            if(value is Boolean){
                instance.sharedPreferencesStorage.save(key,value)
            }
            else if(value is Int){
                instance.sharedPreferencesStorage.save(key,value)
            }
            else if(value is String){
                instance.sharedPreferencesStorage.save(key,value)
            }
            else if(value is Long){
                instance.sharedPreferencesStorage.save(key,value)
            }
        }
    }


}
