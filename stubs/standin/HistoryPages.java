/*
 * Stand-in (stubs/) for the office server's pages that the history, menu and local-command jobs
 * use, since the office server cannot be had: a chain of numbered pages (each links to the next
 * and counts how often it was asked for, so a refresh shows; ?save&n=N also marks it for saving
 * with a fixed updatetime), a page holding each ext: command as a link, the pages the
 * signup_subs / retrieve_password commands ask for, and an update page whose answer carries the
 * update headers (updatestatus, updateurl, updatedescribe).
 */
package standin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HistoryPages {

	public static final String CHAIN = OfficeServer.SITE + "chain";
	public static final String COMMANDS = OfficeServer.SITE + "commands";
	public static final String UPDATE = OfficeServer.SITE + "update";
	/** The local commands of WebClient.activeLocalApp, each a link on the commands page. */
	public static final String[] EXT = { "ext:startpage", "ext:back", "ext:forward", "ext:refresh",
			"ext:logout", "ext:quit", "ext:setting", "ext:tel/10086", "ext:sms/pn=10086&content=Hello",
			"ext:signup_subs", "ext:retrieve_password" };

	/** How often each address was asked for. */
	private final Map<String, Integer> asked = new ConcurrentHashMap<String, Integer>();

	public static void register(OfficeServer server) {
		HistoryPages pages = new HistoryPages();
		server.page(CHAIN, pages::chain);
		server.page(COMMANDS, pages::commands);
		server.page(UPDATE, pages::update);
		// signup_subs and retrieve_password ask for no address, only the form pair command.
		server.page("", pages::command);
	}

	/** chain?n=N: page N, asked for k times, with a link to page N+1. */
	private void chain(OfficeServer.Request q, OfficeServer.Answer a) {
		int n = Integer.parseInt(q.uri.substring(q.uri.indexOf("n=") + 2));
		int k = asked.merge(q.uri, 1, Integer::sum);
		if (q.uri.contains("save")) {
			a.heads.put("issave", "true");
			a.heads.put("updatetime", "2024-01-01 00:00:00");
		}
		a.page.title("第 " + n + " 页").line("第 " + n + " 页, 第 " + k + " 次请求");
		a.page.link(CHAIN + "?n=" + (n + 1), "下一页");
	}

	private void commands(OfficeServer.Request q, OfficeServer.Answer a) {
		a.page.title("本地命令").line("第 " + asked.merge(q.uri, 1, Integer::sum) + " 次请求");
		for (String command : EXT) {
			a.page.link(command, command).br();
		}
	}

	private void command(OfficeServer.Request q, OfficeServer.Answer a) {
		String command = String.valueOf(q.nv("command"));
		a.url = "http://command/command=" + command;
		a.page.title(command).line("命令 " + command);
	}

	/** update?status=S[&url=U]: a page whose answer says that version 2.0 is out at U (SITE/moa.apk). */
	private void update(OfficeServer.Request q, OfficeServer.Answer a)
			throws UnsupportedEncodingException {
		String[] query = q.uri.substring(q.uri.indexOf("status=") + 7).split("&url=");
		a.heads.put("updatestatus", query[0]);
		a.heads.put("updateurl", query.length > 1 ? query[1] : OfficeServer.SITE + "moa.apk");
		a.heads.put("updatedescribe", URLEncoder.encode("版本 2.0", "GBK"));
		a.page.title("升级").line("有新版本");
	}
}
