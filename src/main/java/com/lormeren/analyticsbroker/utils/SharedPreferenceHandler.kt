package com.lormeren.analyticsbroker.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Every instance opens the same private preferences file, so all instances share one set of keys.
 */
class SharedPreferenceHandler  private constructor(context: Context) {
    private val prefs: SharedPreferences = sharedPreferences(context)

    companion object {

        /**
         * Nome padrão do arquivo no projeto
         */
        const val PREFS_FILENAME = "br.com.analyticsbroker.prefs"

        /**
         * Função para instanciar a classe
         */
        fun newInstance(context: Context) = SharedPreferenceHandler(context)
    }

    /**
     * Método para acessar o arquivo de preferências com o filename passado.
     *
     * @param [context]  Contexto da aplicação
     * @return [SharedPreferences]
     */
    private fun sharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    }

    /**
     * Método para salvar uma string no arquivo de preferências
     * criado nesta classe.
     *
     * @param [key]  chave
     * @param [valor]  valor
     */
    fun saveStr(key: String, valor: String) {
        // apply() makes the value readable from this file right away but writes it to disk
        // asynchronously. A process kill right after can lose it.
        val editor = prefs.edit()
        editor.putString(key, valor)
        editor.apply()
    }

    /**
     * Método para ler uma string do arquivo de preferências
     * criado nesta classe.
     *
     * Retorna vazio caso a chave não exista.
     * @param [key]  chave
     * @return [String]
     */
    fun getStr(key: String): String {
        // A missing key and a stored empty string both return "".
        return prefs.getString(key, "") ?: ""
    }

    fun saveInt(key: String, value: Int) {
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String): Int {
        // A missing key and a stored 0 both return 0. The same holds for getLong, and for
        // getBoolean with false.
        return prefs.getInt(key, 0)
    }

    fun saveLong(key: String, value: Long) {
        val editor = prefs.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String): Long {
        return prefs.getLong(key, 0)
    }

    fun saveBoolean(key: String, valor: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(key, valor)
        editor.apply()
    }

    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    /**
     * Chooses the typed getter from the reified T. A stored value of a different type makes that
     * getter throw ClassCastException. Types not listed, and non-Set defaults, return defaultValue
     * without reading the file.
     */
    @Suppress("UNCHECKED_CAST")
    inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
        return when (T::class) {
            Boolean::class     -> getBoolean(key, defaultValue as Boolean) as T
            Float::class       -> getFloat(key, defaultValue as Float) as T
            Int::class         -> getInt(key, defaultValue as Int) as T
            Long::class        -> getLong(key, defaultValue as Long) as T
            String::class      -> getString(key, defaultValue as String) as T
            else               -> if (defaultValue is Set<*>) {
                getStringSet(key, defaultValue as Set<String>) as T
            } else {
                defaultValue
            }
        }
    }
}
