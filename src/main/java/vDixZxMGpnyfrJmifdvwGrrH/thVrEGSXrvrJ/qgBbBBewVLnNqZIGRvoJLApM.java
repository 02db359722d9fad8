package vDixZxMGpnyfrJmifdvwGrrH.thVrEGSXrvrJ;

public class qgBbBBewVLnNqZIGRvoJLApM {
	public static boolean hKIZySSmdYoHJoQ(String s) {
		return s != null && !s.isEmpty();
	}
}
