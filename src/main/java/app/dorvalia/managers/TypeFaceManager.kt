/*
 * Loads app fonts from the assets folder on demand through companion functions, since the private
 * constructor allows no instances. Each function gets the asset manager from the context held by
 * Application.instance, maps a TypeFaceType to a file name under fonts/, and builds a Typeface
 * with Typeface.createFromAsset. Nothing is cached, so every call reads the asset again and
 * returns a separate Typeface object.
 */
package app.dorvalia.managers

import android.content.res.AssetManager
import android.graphics.Typeface
import app.dorvalia.Application
import java.util.Locale

public class TypeFaceManager private constructor() {


    /**
     * Weights and widths a caller can ask for; each font family maps only the values it has files
     * for and sends the rest to a default face.
     */
    public enum class TypeFaceType {
        BOLD,
        REGULAR,
        MEDIUM,
        SEMIBOLD,
        LIGHT,
        CONDENSED,
        CONDENSEDBOLD
    }


    companion object {

        fun getBarlowCondesed(type: TypeFaceType) : Typeface {
            // Get Resources
            val applicationContext = Application.instance.applicationContext
            val assetManager: AssetManager = applicationContext.assets
            // CONDENSED and CONDENSEDBOLD have no Barlow file and reach the else branch, which
            // returns the regular face. The path is formatted with a Turkish locale, so BOLD gives
            // fonts/BarlowCondensedBold.ttf.
            return when(type) {
                TypeFaceType.BOLD -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedBold.ttf"))
                }
                TypeFaceType.REGULAR -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedRegular.ttf"))
                }
                TypeFaceType.MEDIUM -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedMedium.ttf"))
                }
                TypeFaceType.SEMIBOLD -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedSemiBold.ttf"))
                }
                TypeFaceType.LIGHT -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedLight.ttf"))
                }else -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "BarlowCondensedRegular.ttf"))
                }
            }
        }

        fun getAmericanTypeWriter(type: TypeFaceType) : Typeface {
            // Get Resources
            val applicationContext = Application.instance.applicationContext
            val assetManager: AssetManager = applicationContext.assets
            // REGULAR loads the .ttc collection, and BOLD, MEDIUM, SEMIBOLD and LIGHT fall through
            // to that same collection file.
            return when(type) {
                TypeFaceType.REGULAR -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "AmericanTypewriter.ttc"))
                }
                TypeFaceType.CONDENSED -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "AmericanTypewriterCondensed.ttf"))
                }
                TypeFaceType.CONDENSEDBOLD -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "AmericanTypewriterCondensedBold.ttf"))
                }
                else -> {
                    Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "AmericanTypewriter.ttc"))
                }
            }
        }

        /**
         * The JVM name is changed because the default getter name getPoetsenOne would clash with
         * the function below. Each read calls that function and so loads a new Typeface.
         */
        @get:JvmName("poetsenOneTypeface") val poetsenOne: Typeface get() = getPoetsenOne()

        fun getPoetsenOne() : Typeface {
            // Get Resources
            val applicationContext = Application.instance.applicationContext
            val assetManager: AssetManager = applicationContext.assets
            return Typeface.createFromAsset(assetManager, String.format(Locale("tr"), "fonts/%s", "PoetsenOneRegular.ttf"))
        }

    }

}
