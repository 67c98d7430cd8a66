package com.lormeren.appengine.applicationstate;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups app activations into sessions. An activation within SESSION_DURATION minutes of the last
 * end mark continues the current session. The first run, a longer gap, or the first activation
 * after an app update starts a new session instead. All dates are seconds from
 * DateUtils.getTimeInSeconds.
 */
public class SessionTracker implements IEventObserver {
    
    private final Logger logger = Logger.getLogger("AppEngine", getClass().getName());
    
    // tempo maximo (em minutos) entre desativacao e ativacao para continuar na mesma sessao
    private static final Long SESSION_DURATION = 1L;
    
    private String name;
    private Long sessionDuration;
    private Integer numberOfSessions;
    private Integer numberOfSessionsSinceLastUpdate;
    private Long sessionStartDate;
    private Long sessionEndDate;
    private List<Long> sessionDurationHistory;
    private Long averageSessionDuration;
    private Long previousSessionStartDate;
    private Long previousSessionEndDate;
    private Long previousSessionDuration;
    private Long timeIntervalBetweenCurrentAndPreviousSession;
    private Boolean appUpdateTracked;
    
    private void init() {
        this.name = "session";
        this.sessionDurationHistory = new ArrayList<Long>();
        this.appUpdateTracked = false;
        // Every instance subscribes here, including one built from JSON, so it receives lifecycle
        // events as soon as it is constructed.
        this.registerObservers();
        this.numberOfSessions = this.numberOfSessionsSinceLastUpdate = 0;
        this.averageSessionDuration = this.timeIntervalBetweenCurrentAndPreviousSession = this.previousSessionDuration = this.previousSessionEndDate = this.previousSessionStartDate = this.sessionEndDate = this.sessionStartDate = this.sessionDuration = 0L;
    }
    
    public SessionTracker () {
        this.init();
    }
    
    /**
     * Stored values replace the zero defaults only when nonzero, so a missing key and a stored 0
     * behave the same. valueJSONObj must not be null. appUpdateTracked and averageSessionDuration
     * are not read here; they start at their defaults.
     */
    public SessionTracker (JSONObject valueJSONObj) {
        // This must run first: it sets name, used below as the JSON key, and creates the history
        // list that is appended to.
        this();
        
        JSONObject sessionJSONObj = valueJSONObj.optJSONObject(this.name);
        if (sessionJSONObj != null) {
            if (sessionJSONObj.optInt("numberOfSessions") != 0) this.numberOfSessions = sessionJSONObj.optInt("numberOfSessions");
            if (sessionJSONObj.optInt("numberOfSessionsSinceLastUpdate") != 0) this.numberOfSessionsSinceLastUpdate = sessionJSONObj.optInt("numberOfSessionsSinceLastUpdate");
            if (sessionJSONObj.optLong("sessionStartDate") != 0) this.sessionStartDate = sessionJSONObj.optLong("sessionStartDate");
            if (sessionJSONObj.optLong("sessionEndDate") != 0) this.sessionEndDate = sessionJSONObj.optLong("sessionEndDate");
            if (sessionJSONObj.optLong("previousSessionStartDate") != 0) this.previousSessionStartDate = sessionJSONObj.optLong("previousSessionStartDate");
            if (sessionJSONObj.optLong("previousSessionEndDate") != 0) this.previousSessionEndDate = sessionJSONObj.optLong("previousSessionEndDate");
            if (sessionJSONObj.optLong("previousSessionDuration") != 0) this.previousSessionDuration = sessionJSONObj.optLong("previousSessionDuration");
            if (sessionJSONObj.optJSONArray("sessionDurationHistory") != null) {
                JSONArray sessionDurationHistoryJSON = sessionJSONObj.optJSONArray("sessionDurationHistory");
                // Elements that cannot be read as numbers are added as 0 durations.
                for (int i = 0; i < sessionDurationHistoryJSON.length(); ++i) this.sessionDurationHistory.add(sessionDurationHistoryJSON.optLong(i));
            }
            if (sessionJSONObj.optLong("timeIntervalBetweenCurrentAndPreviousSession") != 0) this.timeIntervalBetweenCurrentAndPreviousSession = sessionJSONObj.optLong("timeIntervalBetweenCurrentAndPreviousSession");
        }
        
    }
    
    public Long getSessionDuration() {
        this.sessionDuration = DateUtils.getTimeInSeconds() - this.sessionStartDate;
        return this.sessionDuration;
    }
    
    public String getName() {
        return this.name;
    }
    
    public Map<String, Object> getValuesAsMap() { 
        Map<String, Object> sessionMap = new HashMap<String, Object>();
        // Counts are widened so every numeric value in the map is a Long.
        sessionMap.put("numberOfSessions", this.numberOfSessions.longValue());
        sessionMap.put("numberOfSessionsSinceLastUpdate", this.numberOfSessionsSinceLastUpdate.longValue());
        sessionMap.put("sessionStartDate", this.sessionStartDate);
        sessionMap.put("previousSessionStartDate", this.previousSessionStartDate);
        sessionMap.put("previousSessionEndDate", this.previousSessionEndDate);
        sessionMap.put("previousSessionDuration", this.previousSessionDuration);
        // toArray copies the list, so sessions added later do not change a map already returned.
        sessionMap.put("sessionDurationHistory", this.sessionDurationHistory.toArray());
        sessionMap.put("timeIntervalBetweenCurrentAndPreviousSession", this.timeIntervalBetweenCurrentAndPreviousSession);
        return sessionMap;
    }
    
    private void registerObservers() {
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidBecomeActive", this);
        EventDispatcher.getInstance().addObserver("AppLifecycleEvent_ApplicationDidEnterBackground", this);
    }
    
    @Override
    public void notifyEvent(Event event) {
        if (event.getType().equals("AppLifecycleEvent_ApplicationDidBecomeActive")) this.onActivate();
        else if (event.getType().equals("AppLifecycleEvent_ApplicationDidEnterBackground")) this.onDeactivate();
    }
    
    
    /**
     * Trata o inicio de uma sessao. Caso a aplicacao esteja sendo executada pela primeira vez, cria uma nova sessao. Caso
     * o tempo desde o fim da ultima sessao seja maior do que SESSION_DURATION, cria uma nova sessao. Caso contrario,
     * contabiliza tudo como uma unica sessao.
     */
    private void onActivate() {
        
        Long now = DateUtils.getTimeInSeconds();
        
        //tempo passado desde a ultima desativacao
        Long timeSinceLastEnd = now - this.sessionEndDate;
        
        Boolean appWasUpdated = ApplicationState.instance().getVersions().getAppWasUpdated();
        // Resetting to 0 before the branches makes the createNewSession call below count this
        // session as 1 since the update.
        if (appWasUpdated && !this.appUpdateTracked) {
            //se a aplicacao foi atualizada, precisamos contador que indique
            //quantas sessoes houveram desde a ultima atualizacao
            
            this.numberOfSessionsSinceLastUpdate = 0;
        }

        // A start date of 0 means no session was ever recorded.
        if (this.sessionStartDate == 0L) {
            //se sessionStartDate != 0L, eh porque esta nao eh a primeira vez
            //que a aplicacao esta sendo executada
            
            //criamos a primeira sessao como a que se inicia agora e esta marcada
            //como sendo a "primeira desde a atualizacao"
            
            this.appUpdateTracked = true;
            this.createNewSession(now);
        }
        else if ( timeSinceLastEnd > (SESSION_DURATION * 60)) {
            //se foi depois de SESSION_DURATION que o app foi desativado pela ultima vez, eh uma nova sessao
            
            if (appWasUpdated) this.appUpdateTracked = true;
            this.createNewSession(now);
        }
        else if ( timeSinceLastEnd <= (SESSION_DURATION * 60) && appWasUpdated && !appUpdateTracked) {
            //caso a aplicacao tenha sido recem atualizada, criamos uma nova sessao
            //independentemente do tempo que se passou desde a ultima desativacao
            
            this.appUpdateTracked = true;
            this.createNewSession(now);
        }
        else {
            //nao passou SESSION_DURATION desde a ultima desativacao, nem eh a primeira vez que o app foi aberto apos ser atualizado, entao so precisamos atualizar o endDate
            
            this.sessionEndDate = now;
        }
        
        // Posted after every activation, whichever branch ran.
        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }
    
    /**
     * Trata o fim de uma sessao atualizando a sessionEndDate.
     */
    private void onDeactivate() {
        // Deactivation only moves the end mark. The next activation decides from this mark whether
        // the session is over.
        this.sessionEndDate = DateUtils.getTimeInSeconds();
        EventDispatcher.getInstance().postEvent("TrackerEvent_ValuesUpdated", this);
    }
    
    /**
     * Cria uma nova sessao. Armazena os valores da sessao anterior e atualiza os contadores.
     * @param now A data em segundos.
     */
    private void createNewSession(Long now) {
        
        // The previous values must be captured before start and end are overwritten with now. On
        // the first session both are 0, so a 0 duration enters the history.
        this.previousSessionDuration = this.sessionEndDate - this.sessionStartDate;
        this.previousSessionStartDate = this.sessionStartDate;
        this.previousSessionEndDate = this.sessionEndDate;
        
        // The new session has zero length until the next deactivation or continued activation
        // moves the end mark.
        this.sessionStartDate = this.sessionEndDate = now;
        
        this.sessionDurationHistory.add(this.previousSessionDuration);
        
        // Skipped when there was no previous session (end 0), so the interval does not become the
        // full epoch time.
        if (this.previousSessionEndDate != 0L) this.timeIntervalBetweenCurrentAndPreviousSession = this.sessionStartDate - this.previousSessionEndDate;
        
        Long sessionDurationHistorySum = 0L;
        for (Long duration : this.sessionDurationHistory) sessionDurationHistorySum += duration;
        
        // An entry was just added, so size is never 0 here. Example: history [0, 120, 301] sums to
        // 421; integer division gives 140.
        this.averageSessionDuration = (this.sessionDurationHistory.size() > 0) ? (sessionDurationHistorySum / this.sessionDurationHistory.size()): sessionDurationHistorySum;
        
        this.numberOfSessions += 1;
        this.numberOfSessionsSinceLastUpdate += 1;
    }
    
    private Long sessionDuration() {
        this.sessionEndDate = DateUtils.getTimeInSeconds();
        return this.sessionEndDate - this.sessionStartDate;
    }

}
