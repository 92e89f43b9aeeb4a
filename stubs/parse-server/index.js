// A local Parse Server on PostgreSQL for running and testing the app on this machine.
// Started by ./start.sh (which also starts PostgreSQL); settings come from the environment:
//   PARSE_PORT (1337), PARSE_APP_ID (rentaria-app), PARSE_MASTER_KEY (rentaria-master),
//   PARSE_CLIENT_KEY (unset: any client key is accepted), PARSE_SERVER_URL (http://127.0.0.1:PORT/parse),
//   PGPORT (5433), PARSE_DATABASE_URI (postgres://postgres@127.0.0.1:PGPORT/rentaria),
//   PARSE_DATA_DIR (./data; uploaded files go to PARSE_DATA_DIR/files/).
'use strict';

const fs = require('fs');
const path = require('path');

// Log to stdout only: Parse Server would otherwise create ./logs/ in the current directory.
if (process.env.PARSE_SERVER_LOGS_FOLDER === undefined) {
  process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
}

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const port = parseInt(process.env.PARSE_PORT || '1337', 10);
const pgPort = process.env.PGPORT || '5433';
const appId = process.env.PARSE_APP_ID || 'rentaria-app';
const serverURL = process.env.PARSE_SERVER_URL || `http://127.0.0.1:${port}/parse`;
const dataDir = path.resolve(process.env.PARSE_DATA_DIR || path.join(__dirname, 'data'));

// The FS adapter keeps files under "<current directory>/files/", so run from the data folder.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);

const options = {
  appId,
  masterKey: process.env.PARSE_MASTER_KEY || 'rentaria-master',
  databaseURI:
    process.env.PARSE_DATABASE_URI || `postgres://postgres@127.0.0.1:${pgPort}/rentaria`,
  serverURL,
  // The default files adapter (GridFS) needs MongoDB.
  filesAdapter: new FSFilesAdapter(),
  // The defaults refuse uploads from clients without a logged-in, non-anonymous user.
  fileUpload: {
    enableForPublic: true,
    enableForAnonymousUser: true,
    enableForAuthenticatedUser: true,
  },
  // The app reads other users' name, status and picture (default: new users are private).
  enforcePrivateUsers: false,
  // The app creates its classes (Photo, ...) from the client (default: false).
  allowClientClassCreation: true,
  // Parse's automatic/anonymous users (default already true; stated for clarity).
  enableAnonymousUsers: true,
  logsFolder: null,
};
// Parse Server needs no client key; if one is set, requests must carry it (X-Parse-Client-Key).
if (process.env.PARSE_CLIENT_KEY) {
  options.clientKey = process.env.PARSE_CLIENT_KEY;
}

async function main() {
  const server = new ParseServer(options);
  await server.start();
  const app = express();
  app.use('/parse', server.app);
  app.listen(port, '127.0.0.1', () => {
    console.log(`Parse Server "${appId}" at ${serverURL} (database ${options.databaseURI}, files in ${dataDir}/files)`);
  });
}

main().catch((err) => {
  console.error('Parse Server failed to start:', err);
  process.exit(1);
});
