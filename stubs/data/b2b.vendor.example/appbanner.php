<html><body style="margin:0;background:#f2a007;color:#000;font:bold 16px sans-serif;text-align:center">Anzeige: Lausitzer Seenland</body></html>
