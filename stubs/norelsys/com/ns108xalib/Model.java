/*
 * Stand-in for the Norelsys NS108x accessory library's Model (norelsys.com.ns108xalib). The
 * library cannot be had here; HotDS02Dev only looks at whether the device's list of supported
 * formats is empty, so a format carries no fields.
 */
package norelsys.com.ns108xalib;

public class Model {
	public static class UvcSupportFormat {
	}
}
