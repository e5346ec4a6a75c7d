/*
 * Builds Rong command notifications named "Monitor" whose data is a MonitorData turned into JSON
 * by Util.toJson; the second overload also carries an operation, which the first leaves null.
 */
package cn.prisator.baby.model;

import cn.prisator.baby.util.Util;

import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandNotificationMessage;

public class MessageFactory {

    public static MessageContent createMonitorMessage(int code, String targetId) {
        return CommandNotificationMessage.obtain("Monitor", Util.toJson(new MonitorData(code, targetId)));
    }

    public static MessageContent createMonitorMessage(int code, String targetId, String operation) {
        return CommandNotificationMessage.obtain("Monitor", Util.toJson(new MonitorData(code, targetId, operation)));
    }
}
