/*
 * Wraps a list of BotData in a serializable bean; the setter and getter pass the same list
 * reference in and out.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;
import java.util.List;

public class MatchBotsData implements Serializable{
    
    private static final long serialVersionUID = 1L;

    private List<BotData> botDatas;

    public List<BotData> getBotDatas() {
        return botDatas;
    }

    public void setBotDatas(List<BotData> botDatas) {
        this.botDatas = botDatas;
    }

}
