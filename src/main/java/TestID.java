/*
 * Loads CustomPacketPayload.Type by reflection and prints, for each public constructor, the class
 * name of its first parameter.
 */
import java.lang.reflect.Constructor;

public class TestID {
    public static void main(String[] args) throws Exception {
        Class<?> clazz = Class.forName("net.minecraft.network.protocol.common.custom.CustomPacketPayload$Type");
        for (Constructor<?> c : clazz.getConstructors()) {
            System.out.println(c.getParameterTypes()[0].getName());
        }
    }
}
