#!/usr/bin/env python3
# Stand-in for the retired weather and geocoding web services the app calls
# (where.yahooapis.com /geocode and query.yahooapis.com /v1/public/yql).
# Both host names are mapped to 127.0.0.1 by stubs/hosts and served by this one
# process on port 80 of this machine; the answers come from places.tsv next to
# this file. This is NOT the real service: it only returns the few JSON fields
# the app's parser reads.
#
# Usage: server.py [port]      (or env WEATHER_STUB_PORT; default 80)
#        env WEATHER_STUB_PLACES overrides the path of places.tsv.

import json
import os
import re
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PLACES_FILE = os.environ.get("WEATHER_STUB_PLACES", os.path.join(HERE, "places.tsv"))


def normalise(text):
    """Case-insensitive, whitespace-normalised key for a place name."""
    return " ".join(text.split()).casefold()


def load_places(path):
    """Returns (by_place, by_woeid) from the tab-separated file.

    Columns: place, woeid, city, condition, temp_f. The first line is a header;
    blank lines and lines starting with '#' are skipped.
    """
    by_place = {}
    by_woeid = {}
    with open(path, encoding="utf-8") as f:
        lines = f.read().splitlines()
    for lineno, line in enumerate(lines[1:], start=2):
        if not line.strip() or line.lstrip().startswith("#"):
            continue
        cols = line.split("\t")
        if len(cols) != 5:
            raise ValueError("%s:%d: expected 5 tab-separated columns, got %d"
                             % (path, lineno, len(cols)))
        place, woeid, city, condition, temp_f = (c.strip() for c in cols)
        row = {"woeid": woeid, "city": city, "condition": condition, "temp_f": temp_f}
        by_place[normalise(place)] = row
        by_woeid[woeid] = row
    return by_place, by_woeid


BY_PLACE, BY_WOEID = load_places(PLACES_FILE)

WOEID_RE = re.compile(r"woeid\s*=\s*(\d+)", re.IGNORECASE)


def geocode(params):
    place = params.get("location", [""])[0]
    row = BY_PLACE.get(normalise(place))
    if row is None:
        # The app reads ResultSet.Results[0].woeid; an empty array makes that
        # throw inside its try/catch, so it keeps its stored weather.
        return {"ResultSet": {"Results": []}}
    return {"ResultSet": {"Results": [{"woeid": row["woeid"]}]}}


def forecast(params):
    q = params.get("q", [""])[0]
    m = WOEID_RE.search(q)
    row = BY_WOEID.get(m.group(1)) if m else None
    if row is None:
        # query.results null: the app's getJSONObject("results") throws inside
        # its try/catch and nothing is written.
        return {"query": {"count": 0, "results": None}}
    return {"query": {"count": 1, "results": {"channel": {
        "location": {"city": row["city"]},
        "item": {"condition": {"temp": row["temp_f"], "text": row["condition"]}},
    }}}}


ROUTES = {
    "/geocode": geocode,
    "/v1/public/yql": forecast,
}


class Handler(BaseHTTPRequestHandler):
    server_version = "weather-stub/1"

    def do_GET(self):
        # The Host header is not looked at: both names reach this server and the
        # paths differ.
        parts = urllib.parse.urlsplit(self.path)
        route = ROUTES.get(parts.path)
        if route is None:
            self.send_json(404, {"error": "not found"})
            return
        params = urllib.parse.parse_qs(parts.query, keep_blank_values=True)
        self.send_json(200, route(params))

    def send_json(self, status, obj):
        # ASCII-only JSON (non-ASCII escaped as \uXXXX) so the app's reader,
        # which decodes with the platform default charset, gets it right.
        body = json.dumps(obj).encode("ascii")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("weather-stub: %s %s\n" % (self.address_string(), fmt % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("WEATHER_STUB_PORT", "80"))
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.daemon_threads = True
    sys.stderr.write("weather-stub: serving %d places from %s on 127.0.0.1:%d\n"
                     % (len(BY_PLACE), PLACES_FILE, port))
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
