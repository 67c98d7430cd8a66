package standin;

import com.smartfoxserver.standin.GameServerStandIn;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.rest.RestStandIn;

/**
 * Starts the REST and game-server stand-ins once, on the ports the build reserved, each knowing the
 * other: surefire's system properties point the app's hosts at them (pom.xml).
 */
public final class StandIns {

    private static RestStandIn rest;

    public static synchronized RestStandIn start() {
        if (rest == null) {
            int gamePort = GameServerStandIn.start(Integer.getInteger("standin.game.port", 0));
            rest = new RestStandIn();
            try {
                rest.start(Integer.getInteger("standin.rest.port", 0));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            rest.setGameServer("localhost", gamePort, GameServerStandIn::connected);
            GameServerStandIn.setAccounts(rest::profile);
        }
        return rest;
    }
}
