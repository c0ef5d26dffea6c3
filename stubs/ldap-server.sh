#!/bin/sh
# Stand-in for the CA's LDAP directory: the UnboundID in-memory LDAP server on port 1389, loaded with stubs/ca.ldif.
set -e
cd "$(dirname "$0")/.."
mvn -q dependency:copy -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.6 -DoutputDirectory=target/stubs
exec java -cp target/stubs/unboundid-ldapsdk-7.0.6.jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
    --baseDN o=internet,c=us --port 1389 --useDefaultSchema --ldifFile stubs/ca.ldif
