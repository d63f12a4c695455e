/*
 * Holds all user-visible text in a static two-level map, keyed first by a text id and then by a
 * two-letter language code, and returns the value for the device language. Each get call first
 * runs make, which fills or refills the map; a repeated put replaces an inner map with an
 * identical one, so the content stays the same. Languages other than English, French and Spanish
 * fall back to English.
 */
package com.jalvolin.androiddownloadmanager;

import java.util.HashMap;
import java.util.Locale;

public class Words {

    /**
     * Outer key is the text id, inner key is en, fr or es; it starts empty and only make fills it.
     */
    private static HashMap<String,HashMap<String,String>> text=new HashMap<String,HashMap<String,String>>(); // All text with the translations

    /**
     * Package-private constructor; every member is static, so no instance is needed to look up
     * text.
     */
    Words() {}

    public static String get(String key){
        // Running make on each call means get works without any separate setup step, though every
        // entry is rebuilt on each lookup.
        make();
        String language=Locale.getDefault().getLanguage();
        // Locale.getLanguage gives a lowercase code, e.g. de for German, which is replaced by en
        // here, so the inner lookup always uses a code that make fills.
        if(!(language.equals("en") || language.equals("fr") || language.equals("es"))) language="en";
        // An id not added in make makes text.get return null and this line throws a
        // NullPointerException; an id lacking the chosen language would return null instead.
        return text.get(key).get(language);
    }

    /**
     * Every entry follows the same steps: put a fresh inner map for the id, then fill en, fr and
     * es. The put must come first, because each following text.get(id) would otherwise return
     * null. Adding a language means adding it to every entry and to the check in get.
     */
    public static void make(){

        text.put("about", new HashMap<String,String>());
        text.get("about").put("en", "About");
        text.get("about").put("fr", "À propos de");
        text.get("about").put("es", "Acerca de");

        text.put("delete", new HashMap<String,String>());
        text.get("delete").put("en", "Delete");
        text.get("delete").put("fr", "Supprimer");
        text.get("delete").put("es", "Eliminar");

        text.put("exit", new HashMap<String,String>());
        text.get("exit").put("en", "Exit");
        text.get("exit").put("fr", "Sortie");
        text.get("exit").put("es", "Salir");

        text.put("cancel", new HashMap<String,String>());
        text.get("cancel").put("en", "Cancel");
        text.get("cancel").put("fr", "Annuler");
        text.get("cancel").put("es", "Cancelar");

        text.put("resume", new HashMap<String,String>());
        text.get("resume").put("en", "Resume");
        text.get("resume").put("fr", "Reprendre");
        text.get("resume").put("es", "Reanudar");

        // Unlike most values here, all three translations are lowercase; get returns them exactly
        // as stored, with no capitalisation applied.
        text.put("running", new HashMap<String,String>());
        text.get("running").put("en", "running");
        text.get("running").put("fr", "en cours d'exécution");
        text.get("running").put("es", "en ejecución");

        text.put("urlincorrect", new HashMap<String,String>());
        text.get("urlincorrect").put("en", "The URL is incorrect");
        text.get("urlincorrect").put("fr", "L'URL est incorrect");
        text.get("urlincorrect").put("es", "La URL es incorrecta");

        text.put("yes", new HashMap<String,String>());
        text.get("yes").put("en", "Yes");
        text.get("yes").put("fr", "Oui");
        text.get("yes").put("es", "Sí");

        text.put("no", new HashMap<String,String>());
        text.get("no").put("en", "No");
        text.get("no").put("fr", "Non");
        text.get("no").put("es", "No");

        text.put("pause", new HashMap<String,String>());
        text.get("pause").put("en", "Pause");
        text.get("pause").put("fr", "Pauser");
        text.get("pause").put("es", "Pausar");

        // Differs from the pause id above in every language, e.g. Pauser against Pause in French,
        // so the two ids are not interchangeable.
        text.put("paused", new HashMap<String,String>());
        text.get("paused").put("en", "Paused");
        text.get("paused").put("fr", "Pause");
        text.get("paused").put("es", "Pausa");

        text.put("open", new HashMap<String,String>());
        text.get("open").put("en", "Open");
        text.get("open").put("fr", "Ouvrir");
        text.get("open").put("es", "Abrir");

        text.put("restart", new HashMap<String,String>());
        text.get("restart").put("en", "Restart");
        text.get("restart").put("fr", "Redemarrer");
        text.get("restart").put("es", "Reiniciar");

        text.put("clean", new HashMap<String,String>());
        text.get("clean").put("en", "Clean");
        text.get("clean").put("fr", "Nettoyer");
        text.get("clean").put("es", "Limpiar");

        text.put("completed", new HashMap<String,String>());
        text.get("completed").put("en", "Completed");
        text.get("completed").put("fr", "Terminé");
        text.get("completed").put("es", "Completo");

        text.put("cancelled", new HashMap<String,String>());
        text.get("cancelled").put("en", "Cancelled");
        text.get("cancelled").put("fr", "Annulé");
        text.get("cancelled").put("es", "Cancelado");

        // download, downloads and downloading are three separate ids; get never derives one form
        // from another, so each form needs its own entry.
        text.put("download", new HashMap<String,String>());
        text.get("download").put("en", "Download");
        text.get("download").put("fr", "Télécharger");
        text.get("download").put("es", "Descargar");

        text.put("adddownload", new HashMap<String,String>());
        text.get("adddownload").put("en", "Add new download");
        text.get("adddownload").put("fr", "Ajouter un téléchargement");
        text.get("adddownload").put("es", "Agregar descarga");

        text.put("waitinginqueue", new HashMap<String,String>());
        text.get("waitinginqueue").put("en", "Waiting in queue");
        text.get("waitinginqueue").put("fr", "En file d'attente");
        text.get("waitinginqueue").put("es", "Esperando en cola");

        text.put("preparing", new HashMap<String,String>());
        text.get("preparing").put("en", "Preparing");
        text.get("preparing").put("fr", "Préparation");
        text.get("preparing").put("es", "Preparando");

        // These messages have no placeholders and get performs no substitution, so any detail such
        // as a file name must be joined on by the caller.
        text.put("cannotdownload", new HashMap<String,String>());
        text.get("cannotdownload").put("en", "Can not download");
        text.get("cannotdownload").put("fr", "Ne peux pas télécharger");
        text.get("cannotdownload").put("es", "No se puede descargar");

        text.put("cannotopen", new HashMap<String,String>());
        text.get("cannotopen").put("en", "Can not open the file");
        text.get("cannotopen").put("fr", "Ne peux pas ouvrir le fichier");
        text.get("cannotopen").put("es", "No se puede abrir el archivo");

        // Ids are lowercase words run together with no separators; a lookup must match the id
        // exactly, since HashMap keys are case-sensitive.
        text.put("alldownloadswillbecancelled", new HashMap<String,String>());
        text.get("alldownloadswillbecancelled").put("en", "All downloads will be cancelled");
        text.get("alldownloadswillbecancelled").put("fr", "Tous les téléchargements seront annulés");
        text.get("alldownloadswillbecancelled").put("es", "Todas las descargas serán canceladas");

        text.put("alldownloadswillbepaused", new HashMap<String,String>());
        text.get("alldownloadswillbepaused").put("en", "All downloads will be paused");
        text.get("alldownloadswillbepaused").put("fr", "Tous les téléchargements seront mis en pause");
        text.get("alldownloadswillbepaused").put("es", "Todas las descargas serán pausadas");

        text.put("doyouwantcloseapp", new HashMap<String,String>());
        text.get("doyouwantcloseapp").put("en", "Are you sure you want to close the app?");
        text.get("doyouwantcloseapp").put("fr", "Êtes-vous sûr de vouloir fermer l'application?");
        text.get("doyouwantcloseapp").put("es", "Estás seguro que quieres cerrar la aplicación?");

        // From here through askbeforeclosingapp, plus simultaneous and queue, are the ids Options
        // reads for its titles, dialog titles and summaries; renaming one here without changing
        // Options makes that get call throw.
        text.put("maximumdownloads", new HashMap<String,String>());
        text.get("maximumdownloads").put("en", "Maximum downloads");
        text.get("maximumdownloads").put("fr", "Téléchargements maximum");
        text.get("maximumdownloads").put("es", "Descargas máximas");

        // Options appends a colon, a space and the chosen count to this text, e.g. Maximum
        // parallel downloads: 4 in English.
        text.put("maximumparalleldownloads", new HashMap<String,String>());
        text.get("maximumparalleldownloads").put("en", "Maximum parallel downloads");
        text.get("maximumparalleldownloads").put("fr", "Téléchargements simultanés maximum");
        text.get("maximumparalleldownloads").put("es", "Descargas paralelas máximas");

        text.put("buffersize", new HashMap<String,String>());
        text.get("buffersize").put("en", "Buffer Size");
        text.get("buffersize").put("fr", "Taille du buffer");
        text.get("buffersize").put("es", "Tamaño de buffer");

        text.put("downloadmode", new HashMap<String,String>());
        text.get("downloadmode").put("en", "Download Mode");
        text.get("downloadmode").put("fr", "Mode de téléchargement");
        text.get("downloadmode").put("es", "Modo de descarga");

        // simultaneous and queue supply the two entry labels of the download-mode list in that
        // order, and the Options change listener also looks up the stored mode value as an id, so
        // a stored value needs a matching id here.
        text.put("simultaneous", new HashMap<String,String>());
        text.get("simultaneous").put("en", "Simultaneous Downloads");
        text.get("simultaneous").put("fr", "Téléchargements simultanés");
        text.get("simultaneous").put("es", "Descargas simultáneas");

        text.put("queue", new HashMap<String,String>());
        text.get("queue").put("en", "Download in queue");
        text.get("queue").put("fr", "Téléchargements en file d'attente");
        text.get("queue").put("es", "Descargas en cola");

        // The French value equals the English one, yet it is still stored, since get reads only
        // the chosen language and never falls back to English for a single missing entry.
        text.put("notifications", new HashMap<String,String>());
        text.get("notifications").put("en", "Notifications");
        text.get("notifications").put("fr", "Notifications");
        text.get("notifications").put("es", "Notificaciones");

        text.put("notificationsstatusbar", new HashMap<String,String>());
        text.get("notificationsstatusbar").put("en", "Notifications in the status bar");
        text.get("notificationsstatusbar").put("fr", "Notifications dans la barre d'état");
        text.get("notificationsstatusbar").put("es", "Notificaciones en la barra de estado");

        text.put("confirmexit", new HashMap<String,String>());
        text.get("confirmexit").put("en", "Confirm exit");
        text.get("confirmexit").put("fr", "Confirmer la sortie");
        text.get("confirmexit").put("es", "Confirmar salida");

        text.put("askbeforeclosingapp", new HashMap<String,String>());
        text.get("askbeforeclosingapp").put("en", "Ask before closing the app");
        text.get("askbeforeclosingapp").put("fr", "Demander avant de fermer l'application");
        text.get("askbeforeclosingapp").put("es", "Preguntar antes de cerrar la aplicación");

        text.put("enterpassword", new HashMap<String,String>());
        text.get("enterpassword").put("en", "Enter a password");
        text.get("enterpassword").put("fr", "Saisir un mot de passe");
        text.get("enterpassword").put("es", "Introduzca una contraseña");

        text.put("cleanthelist", new HashMap<String,String>());
        text.get("cleanthelist").put("en", "Clean the download list");
        text.get("cleanthelist").put("fr", "Nettoyer la liste de téléchargements");
        text.get("cleanthelist").put("es", "Limpiar la lista de descargas");

        text.put("all", new HashMap<String,String>());
        text.get("all").put("en", "All");
        text.get("all").put("fr", "Tous");
        text.get("all").put("es", "Todas");

        text.put("downloads", new HashMap<String,String>());
        text.get("downloads").put("en", "Downloads");
        text.get("downloads").put("fr", "Téléchargements");
        text.get("downloads").put("es", "Descargas");

        text.put("downloading", new HashMap<String,String>());
        text.get("downloading").put("en", "Downloading");
        text.get("downloading").put("fr", "Téléchargement en cours");
        text.get("downloading").put("es", "Descargando");

        // The ids ending in s hold wording separate from paused, cancelled and completed: in
        // French and Spanish they take plural agreement, e.g. Canceladas against Cancelado, while
        // the English text is identical.
        text.put("pauseds", new HashMap<String,String>());
        text.get("pauseds").put("en", "Paused");
        text.get("pauseds").put("fr", "En pause");
        text.get("pauseds").put("es", "Pausadas");

        text.put("cancelleds", new HashMap<String,String>());
        text.get("cancelleds").put("en", "Cancelled");
        text.get("cancelleds").put("fr", "Annulés");
        text.get("cancelleds").put("es", "Canceladas");

        text.put("completeds", new HashMap<String,String>());
        text.get("completeds").put("en", "Completed");
        text.get("completeds").put("fr", "Terminés");
        text.get("completeds").put("es", "Completadas");

        text.put("pauseddownloads", new HashMap<String,String>());
        text.get("pauseddownloads").put("en", "Paused downloads");
        text.get("pauseddownloads").put("fr", "Téléchargements en pause");
        text.get("pauseddownloads").put("es", "Descargas pausadas");

        text.put("cancelleddownloads", new HashMap<String,String>());
        text.get("cancelleddownloads").put("en", "Cancelled downloads");
        text.get("cancelleddownloads").put("fr", "Téléchargements annulés");
        text.get("cancelleddownloads").put("es", "Descargas canceladas");

        text.put("completeddownloads", new HashMap<String,String>());
        text.get("completeddownloads").put("en", "Completed downloads");
        text.get("completeddownloads").put("fr", "Téléchargements terminés");
        text.get("completeddownloads").put("es", "Descargas completadas");

        text.put("erroneousdownloads", new HashMap<String,String>());
        text.get("erroneousdownloads").put("en", "Erroneous downloads");
        text.get("erroneousdownloads").put("fr", "Téléchargements erronés");
        text.get("erroneousdownloads").put("es", "Descargas erróneas");

        text.put("doyouwantdownload", new HashMap<String,String>());
        text.get("doyouwantdownload").put("en", "Do you want to download this file?");
        text.get("doyouwantdownload").put("fr", "Voulez-vous télécharger ce fichier?");
        text.get("doyouwantdownload").put("es", "¿Deseas descargar este archivo?");

        // Values may hold several sentences; get returns the stored text unchanged, with no
        // wrapping or formatting applied.
        text.put("permissiondenied", new HashMap<String,String>());
        text.get("permissiondenied").put("en", "Permission denied! It can't access to the files. You must grant permission to access the files");
        text.get("permissiondenied").put("fr", "Permission refusée! Il ne peut pas accéder aux fichiers. Vous devez donner l'autorisation pour accéder aux fichiers");
        text.get("permissiondenied").put("es", "!Permiso Denegado! No se puede acceder a los archivos. Debes conceder permiso para acceder a los archivos");

        text.put("searchurl", new HashMap<String,String>());
        text.get("searchurl").put("en", "Search or type web address");
        text.get("searchurl").put("fr", "Recherchez ou saisissez URL");
        text.get("searchurl").put("es", "Busca o escribe URL");

        // A new id can be added anywhere in make, as long as its put of a fresh inner map precedes
        // its three language puts.
        text.put("options", new HashMap<String,String>());
        text.get("options").put("en", "Options");
        text.get("options").put("fr", "Options");
        text.get("options").put("es", "Opciones");

        text.put("privacy", new HashMap<String,String>());
        text.get("privacy").put("en", "Privacy");
        text.get("privacy").put("fr", "Confidentialité");
        text.get("privacy").put("es", "Privacidad");

    }
}
